package com.huawei.nce.anlymodelcbb.model.core.domain.model.type;

public class NodeType {
}
