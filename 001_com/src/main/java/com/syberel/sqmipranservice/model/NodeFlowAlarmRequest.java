/*
 * Alarm query for one flow on one NodeB within a time window.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class NodeFlowAlarmRequest {
    private Long endTime;
    private String flowId;
    private String nodebId;
    private Long startTime;
    private String type;
}
