/*
 * Query for the flow paths of many flows over a time window, narrowed by a filter, resource type
 * and measurable type.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class MultiFlowPathReq {
    private String app;
    private Long endTime;
    private String filter;
    private String measurableType;
    private String resourceType;
    private String solution;
    private Long startTime;
}
