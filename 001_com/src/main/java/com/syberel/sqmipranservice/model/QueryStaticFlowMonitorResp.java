/*
 * Result listing StaticFlowMonitorInfo items, with an Integer total, a status and an error
 * message.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class QueryStaticFlowMonitorResp {
    private String errMsg;
    private List<StaticFlowMonitorInfo> items;
    private StatusEnum status;
    private Integer totalNum;

    public enum StatusEnum {
        FAIL,
        SUCCESS;
    }
}
