package com.huawei.bsp.biz.rest;

public class RestfulBackendProxy {
}
