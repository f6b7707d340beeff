/*
 * Asks for one resource instance's performance data over a time window, by indicator list and
 * period.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class AlarmPerformanceRequest {
    private Long endTime;
    private List<String> indicator;
    private Integer period;
    private String resInsId;
    private String resourceType;
    private Long startTime;
    private String type;
}
