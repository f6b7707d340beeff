package com.huawei.cloudsop.common.tokenhelper.token;

public class CommonTokenManager {
}
