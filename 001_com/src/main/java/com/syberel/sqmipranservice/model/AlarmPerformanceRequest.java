package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class AlarmPerformanceRequest {
    private Long endTime;
    private Object indicator;
    private Integer period;
    private Object resInsId;
    private String resourceType;
    private Long startTime;
    private String type;
}
