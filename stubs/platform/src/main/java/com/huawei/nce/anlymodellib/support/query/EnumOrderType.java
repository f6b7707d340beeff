package com.huawei.nce.anlymodellib.support.query;

public enum EnumOrderType {
}
