package com.huawei.bsp.roa.util.restclient;

public class RestfulResponse {
}
