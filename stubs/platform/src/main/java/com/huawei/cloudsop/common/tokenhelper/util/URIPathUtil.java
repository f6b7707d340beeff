package com.huawei.cloudsop.common.tokenhelper.util;

public class URIPathUtil {
}
