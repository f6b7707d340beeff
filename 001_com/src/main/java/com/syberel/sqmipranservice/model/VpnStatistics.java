/*
 * Bean of five nullable Integer tallies: alert, delay, jitter, loss and normal. Lombok supplies
 * the accessors and equality.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class VpnStatistics {
    private Integer alert;
    private Integer delay;
    private Integer jitter;
    private Integer loss;
    private Integer normal;
}
