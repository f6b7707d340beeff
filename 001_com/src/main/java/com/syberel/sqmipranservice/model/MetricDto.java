/*
 * A metric to monitor: its ID, name, periods, and a persistence type whose only constant is BATCH.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class MetricDto {
    private String metricId;
    private String name;
    private List<String> periods;
    private PersistentTypeEnum persistentType;

    public enum PersistentTypeEnum {
        BATCH;
    }
}
