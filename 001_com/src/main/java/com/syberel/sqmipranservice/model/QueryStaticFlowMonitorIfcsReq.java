/*
 * Request for static flow monitor interfaces, carrying paging only.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class QueryStaticFlowMonitorIfcsReq {
    private PageCondition page;
}
