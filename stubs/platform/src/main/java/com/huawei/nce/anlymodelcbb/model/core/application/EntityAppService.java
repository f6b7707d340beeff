package com.huawei.nce.anlymodelcbb.model.core.application;

public class EntityAppService {
}
