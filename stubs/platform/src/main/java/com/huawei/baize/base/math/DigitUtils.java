package com.huawei.baize.base.math;

public class DigitUtils {
}
