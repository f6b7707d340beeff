/*
 * Stand-in for the resource store's kinds of native id (com.huawei.nce.anly.inv.cbb.model.ResDataType): how a value
 * in a query names a resource.
 */
package com.huawei.nce.anly.inv.cbb.model;

public enum ResDataType {
    ID,
    FDN,
    NATIVE_ID,
    NAME
}
