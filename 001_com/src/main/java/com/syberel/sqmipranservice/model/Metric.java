/*
 * A metric ID with its comparison lists of thresholds.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class Metric {
    private List<Comparelist> comparelist;
    private String metricId;
}
