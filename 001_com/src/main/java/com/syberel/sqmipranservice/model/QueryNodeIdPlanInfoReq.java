/*
 * Request that carries only the ordering conditions for a node id plan query.
 */
package com.syberel.sqmipranservice.model;

import com.syberel.srv.ipran.vo.OrderCondition;

import java.util.List;

import lombok.Data;

@Data
public class QueryNodeIdPlanInfoReq {
    private List<OrderCondition> orders;
}
