/*
 * Lombok bean for a query by type and time window; the times are primitive longs and so read 0
 * when unset.
 */
package com.syberel.sqmipranwebsite.model;

import java.util.List;

import lombok.Data;

@Data
public class PerfDataOlapV2Req {
    private String type;

    private long startTime;

    private long endTime;

    private List<String> groupBy;

    private List<String> indicators;

    private List<String> properties;
}
