/*
 * Lombok bean naming what to query (solution, app, object), which properties to return, order and
 * limit conditions, and a filter given as one string.
 */
package com.syberel.srv.ipran.vo;

import java.util.List;

import lombok.Data;

/**
 * Inventory query request.
 */
@Data
public class InvReqDto {
    private String solution;
    private String app;
    private String queryObj;
    private List<String> queryPropertyName;
    private List<OrderCondition> order;
    private LimitCondition limit;
    private String filter;
}
