/*
 * A monitoring result of type METRIC, the only constant, with its errors.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class MetricRespDto {
    private MetricResErrorDto metricResError;
    private MonitorTypeEnum monitorType;

    public enum MonitorTypeEnum {
        METRIC;
    }
}
