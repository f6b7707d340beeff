package com.syberel.ifit.model;

import java.util.List;

import lombok.Data;

/**
 * Query of the analysis data model: data type, properties, time range and filter.
 */
@Data
public class NewModelRequest {
    private String type;
    private List<String> properties;
    private long startTime;
    private long endTime;
    private Filter filter;
}
