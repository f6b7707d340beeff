package com.huawei.nce.anly.inv.cbb.anlyinv;

public class PerfInventoryService {
}
