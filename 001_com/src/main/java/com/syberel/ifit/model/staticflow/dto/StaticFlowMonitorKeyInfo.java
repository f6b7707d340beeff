package com.syberel.ifit.model.staticflow.dto;

import lombok.Data;

/**
 * Key of a static-flow monitor instance on a node.
 */
@Data
public class StaticFlowMonitorKeyInfo {
    private String instanceId;
    private String nodeId;
}
