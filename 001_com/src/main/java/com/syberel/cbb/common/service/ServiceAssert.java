package com.syberel.cbb.common.service;

public class ServiceAssert {
}
