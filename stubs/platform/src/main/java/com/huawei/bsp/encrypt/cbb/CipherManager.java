package com.huawei.bsp.encrypt.cbb;

public class CipherManager {
}
