package com.huawei.nce.anly.inv.cbb.model;

public enum ResDataType {
}
