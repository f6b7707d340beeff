/*
 * Lombok holder for an area quality query: a time range, period, indicator, sort, top-N count and
 * a resource type limited to TWAMP or ICMPJITTER.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import lombok.Data;

@Data
public class AreaQualityReport {
    public enum ResTypeEnum {
        TWAMP,
        ICMPJITTER
    }

    private String filterMap;

    private Integer recNumTopN;

    private ResTypeEnum resType;

    private Long resInsId;

    private String sort;

    private Long startTime;

    private Long endTime;

    private Integer period;

    private String indicator;
}
