/*
 * Links a view id with an indicator id and a selected value.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import lombok.Data;

@Data
public class EventMonitorCustomize {
    private Long viewId;

    private Integer indicatorId;

    private Integer selected;
}
