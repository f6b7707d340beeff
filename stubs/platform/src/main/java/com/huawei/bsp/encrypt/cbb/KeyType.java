package com.huawei.bsp.encrypt.cbb;

public enum KeyType {
}
