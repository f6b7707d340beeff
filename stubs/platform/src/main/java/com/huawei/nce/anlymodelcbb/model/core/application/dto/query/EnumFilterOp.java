package com.huawei.nce.anlymodelcbb.model.core.application.dto.query;

public enum EnumFilterOp {
}
