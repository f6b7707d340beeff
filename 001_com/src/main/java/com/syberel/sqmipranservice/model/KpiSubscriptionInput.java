/*
 * KPI subscription request: an action string applied to indicator and resource lists.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class KpiSubscriptionInput {
    private String action;
    private List<IndicatorInfo> indicatorList;
    private List<ResourceInfo> resourceList;
}
