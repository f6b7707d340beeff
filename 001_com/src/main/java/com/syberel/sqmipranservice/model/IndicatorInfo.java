/*
 * One KPI indicator, by ID, in a subscription request.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class IndicatorInfo {
    private String indicatorId;
}
