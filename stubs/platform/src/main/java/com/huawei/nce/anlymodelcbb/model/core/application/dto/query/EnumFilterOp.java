/*
 * Stand-in for the analytics model service API type com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EnumFilterOp:
 * how the conditions of an inventory filter combine.
 */
package com.huawei.nce.anlymodelcbb.model.core.application.dto.query;

public enum EnumFilterOp {
    AND,
    OR
}
