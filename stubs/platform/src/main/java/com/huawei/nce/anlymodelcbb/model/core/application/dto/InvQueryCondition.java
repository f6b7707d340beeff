package com.huawei.nce.anlymodelcbb.model.core.application.dto;

public class InvQueryCondition {
}
