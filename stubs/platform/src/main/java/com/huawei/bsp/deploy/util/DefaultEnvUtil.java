package com.huawei.bsp.deploy.util;

public class DefaultEnvUtil {
}
