package com.utraffic.cbb.common.exception;

public class UTrafficRuntimeException {
}
