/*
 * Inventory query request naming the object and the properties to read, with a filter, ordering, a
 * limit and a time window.
 */
package com.syberel.sqmipranservice.impl.model;

import com.syberel.ifit.config.vo.LimitCondition;
import com.syberel.srv.ipran.vo.OrderCondition;

import java.util.List;

import lombok.Data;

@Data
public class InvQueryReq {
    private LimitCondition limit;
    private String app;
    private Long endTime;
    private String filter;
    private List<OrderCondition> order;
    private String queryObj;
    /**
     * Names the properties to return for each matched object.
     */
    private List<String> queryPropertyName;
    private String solution;
    private Long startTime;
}
