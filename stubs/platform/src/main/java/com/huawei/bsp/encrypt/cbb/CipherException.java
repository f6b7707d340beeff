package com.huawei.bsp.encrypt.cbb;

public class CipherException extends Exception {
}
