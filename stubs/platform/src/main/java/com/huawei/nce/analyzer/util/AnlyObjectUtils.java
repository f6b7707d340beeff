package com.huawei.nce.analyzer.util;

public class AnlyObjectUtils {
}
