/*
 * Holds the nodes to subscribe and free-form string properties, with Lombok accessors.
 */
package com.syberel.ifit.config.pool.model;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Telemetry subscription request for nodes.
 */
@Data
public class SubscribeCfgRequest {
    private List<String> nodes;
    private Map<String, String> extendProperties;
}
