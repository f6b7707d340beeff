package com.huawei.nce.anlymodelcbb.model.core.domain.model.config;

public class NodeCfgWhiteList {
}
