/*
 * Applies the operation named by opeType to groups of flow IDs.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class AutoMonitorInstance {
    private List<FlowMonitorResource> flowMonitorResource;
    private String opeType;
}
