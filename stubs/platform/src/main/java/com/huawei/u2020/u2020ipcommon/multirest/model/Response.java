package com.huawei.u2020.u2020ipcommon.multirest.model;

public class Response {
}
