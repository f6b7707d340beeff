package com.utraffic.cbb.common.log;

public class UTrafficLogger {
}
