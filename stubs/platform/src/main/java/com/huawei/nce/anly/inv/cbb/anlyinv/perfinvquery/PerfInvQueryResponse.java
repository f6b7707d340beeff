package com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery;

public class PerfInvQueryResponse {
}
