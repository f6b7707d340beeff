package com.huawei.bsp.as.util;

public class Pair<F, S> {
}
