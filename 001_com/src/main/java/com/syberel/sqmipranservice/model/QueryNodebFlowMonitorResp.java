/*
 * Result listing NodebFlowMonitorInfo items. Its total is an Integer, unlike the Long total of the
 * interface query result.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class QueryNodebFlowMonitorResp {
    private String errMsg;
    private List<NodebFlowMonitorInfo> items;
    private StatusEnum status;
    private Integer totalNum;

    public enum StatusEnum {
        FAIL,
        SUCCESS;
    }
}
