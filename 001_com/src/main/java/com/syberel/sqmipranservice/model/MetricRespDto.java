package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class MetricRespDto {
    private Object metricResError;
    private Object monitorType;

    public enum MonitorTypeEnum {
        METRIC;
    }
}
