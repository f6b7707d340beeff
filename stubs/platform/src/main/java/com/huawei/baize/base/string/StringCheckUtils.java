package com.huawei.baize.base.string;

public class StringCheckUtils {
}
