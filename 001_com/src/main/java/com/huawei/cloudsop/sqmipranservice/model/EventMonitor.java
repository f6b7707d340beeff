/*
 * Describes one event-monitor view; all fields are boxed, so any value missing from the input
 * stays null.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import lombok.Data;

@Data
public class EventMonitor {
    private Long viewID;

    private String viewName;

    private Long flowViewID;

    private Long starttime;

    private Long endtime;

    private Integer sceneType;

    private String nodeID;

    private Integer nonAlarmResCount;
}
