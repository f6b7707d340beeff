package com.huawei.bsp.biz.rest;

public class RestAdapter {
}
