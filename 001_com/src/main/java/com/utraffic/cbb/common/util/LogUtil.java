package com.utraffic.cbb.common.util;

public class LogUtil {
}
