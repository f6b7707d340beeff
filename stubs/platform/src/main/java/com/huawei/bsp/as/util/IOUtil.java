package com.huawei.bsp.as.util;

public class IOUtil {
}
