package com.huawei.bsp.biz.common.util;

public class SqlUtil {
}
