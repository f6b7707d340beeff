package com.huawei.nce.anly.inv.cbb;

public class InvResType {
}
