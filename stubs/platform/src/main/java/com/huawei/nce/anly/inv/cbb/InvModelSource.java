package com.huawei.nce.anly.inv.cbb;

public enum InvModelSource {
}
