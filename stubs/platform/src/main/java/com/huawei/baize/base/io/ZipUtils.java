package com.huawei.baize.base.io;

public class ZipUtils {
}
