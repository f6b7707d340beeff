package com.huawei.nce.anly.inv.cbb.model;

public class GremlinRequest {
}
