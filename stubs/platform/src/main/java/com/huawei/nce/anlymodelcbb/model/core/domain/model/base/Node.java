package com.huawei.nce.anlymodelcbb.model.core.domain.model.base;

public class Node {
}
