/*
 * Lombok @Data bean holding four nullable Integer counts (delay, loss, SLA-bad and total), with
 * generated accessors, equals and toString.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class VllVpnStatistics {
    private Integer delayCount;
    private Integer lossCount;
    private Integer slaBadCount;
    private Integer totalCount;
}
