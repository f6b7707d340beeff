/*
 * Stand-in for the analytics inventory's model owners (com.huawei.nce.anly.inv.cbb.InvModelSource): which model a
 * resource type belongs to.
 */
package com.huawei.nce.anly.inv.cbb;

public enum InvModelSource {
    ANLY,
    DM,
    CROSS,
    IPRAN
}
