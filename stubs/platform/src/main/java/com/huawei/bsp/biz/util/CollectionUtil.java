package com.huawei.bsp.biz.util;

public class CollectionUtil {
}
