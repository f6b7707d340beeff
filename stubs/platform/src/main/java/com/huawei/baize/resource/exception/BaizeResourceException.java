package com.huawei.baize.resource.exception;

public class BaizeResourceException extends Exception {
}
