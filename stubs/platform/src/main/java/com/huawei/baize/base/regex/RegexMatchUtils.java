package com.huawei.baize.base.regex;

public class RegexMatchUtils {
}
