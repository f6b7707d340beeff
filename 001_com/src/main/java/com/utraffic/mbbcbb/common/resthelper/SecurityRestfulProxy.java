package com.utraffic.mbbcbb.common.resthelper;

public class SecurityRestfulProxy {
}
