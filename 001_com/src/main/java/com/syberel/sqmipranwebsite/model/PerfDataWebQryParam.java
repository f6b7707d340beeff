package com.syberel.sqmipranwebsite.model;

import com.syberel.ifit.model.Filter;
import com.syberel.ifit.model.Order;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A performance data query from the web side: time window, period, filter, order, range and the
 * query type.
 */
@Data
public class PerfDataWebQryParam {
    private String type;

    private long startTime;

    private long endTime;

    private int period;

    private Filter filter;

    private Order order;

    private Range range;

    private List<String> groupBy;

    private Map<String, String> extParam;
}
