/*
 * Stand-in for the analytics model service API type com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EnumExpressionOp:
 * the operator of one condition (the names match the service's own filter operators).
 */
package com.huawei.nce.anlymodelcbb.model.core.application.dto.query;

public enum EnumExpressionOp {
    EQUAL,
    NEQUAL,
    IN,
    NOTIN,
    LIKE,
    IS,
    ISNOT,
    GT,
    GE,
    LT,
    LE
}
