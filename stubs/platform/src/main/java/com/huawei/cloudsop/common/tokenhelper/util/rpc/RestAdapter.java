package com.huawei.cloudsop.common.tokenhelper.util.rpc;

public class RestAdapter {
}
