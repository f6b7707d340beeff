/*
 * Describes a history performance query: its type, properties, indicators, time range, period and
 * filter.
 */
package com.utraffic.cbb.dataquery.history.req;

import java.util.List;

import lombok.Data;

/**
 * History performance data query.
 */
@Data
public class Request {
    private String type;
    private boolean newModel;
    private List<String> properties;
    private List<String> indicators;
    /**
     * These are wrapper types, so they may stay null when unset.
     */
    private Long startTime;
    private Long endTime;
    private Integer period;
    private Filter filter;
}
