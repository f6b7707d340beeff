/*
 * Metrics grouped under one resource type.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class Resources {
    private List<Metric> metrics;
    private String resourceType;
}
