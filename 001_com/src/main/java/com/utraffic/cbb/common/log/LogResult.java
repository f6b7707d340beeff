package com.utraffic.cbb.common.log;

public enum LogResult {
}
