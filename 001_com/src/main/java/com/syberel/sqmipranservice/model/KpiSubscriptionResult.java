/*
 * KPI subscription progress, with results per resource.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class KpiSubscriptionResult {
    private Integer progress;
    private List<ResResult> resResults;
}
