/*
 * Result listing StaticFlowMonitorIfcInfo items, with an Integer total, a SUCCESS or FAIL status
 * and an error message.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class QueryStaticFlowMonitorIfcsResp {
    private String errMsg;
    private List<StaticFlowMonitorIfcInfo> items;
    private StatusEnum status;
    private Integer totalNum;

    public enum StatusEnum {
        FAIL,
        SUCCESS;
    }
}
