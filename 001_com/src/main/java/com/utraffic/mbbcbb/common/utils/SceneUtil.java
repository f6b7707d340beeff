package com.utraffic.mbbcbb.common.utils;

public class SceneUtil {
}
