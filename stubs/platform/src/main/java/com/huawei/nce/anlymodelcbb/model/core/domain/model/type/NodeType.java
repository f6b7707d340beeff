/*
 * Stand-in for the analytics model's node type (com.huawei.nce.anlymodelcbb.model.core.domain.model.type.NodeType):
 * the device kind and versions of a node.
 */
package com.huawei.nce.anlymodelcbb.model.core.domain.model.type;

import java.io.Serializable;

import lombok.Data;

@Data
public class NodeType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String deviceType;

    private String productVersion;
}
