package com.huawei.nce.analyzer.util;

public class AnlyServiceException extends Exception {
}
