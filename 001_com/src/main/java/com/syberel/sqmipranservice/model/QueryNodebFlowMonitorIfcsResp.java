/*
 * Result listing NodebFlowMonitorIfcInfo items, with a Long total, a status and an error message.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class QueryNodebFlowMonitorIfcsResp {
    private String errMsg;
    private List<NodebFlowMonitorIfcInfo> items;
    private StatusEnum status;
    private Long totalNum;

    public enum StatusEnum {
        FAIL,
        SUCCESS;
    }
}
