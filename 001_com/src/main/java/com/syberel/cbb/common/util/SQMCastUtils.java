package com.syberel.cbb.common.util;

public class SQMCastUtils {
}
