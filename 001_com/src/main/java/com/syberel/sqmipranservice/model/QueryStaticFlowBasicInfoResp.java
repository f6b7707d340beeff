/*
 * Result listing StaticFlowBasicInfo items, with an Integer total, a SUCCESS or FAIL status and an
 * error message.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class QueryStaticFlowBasicInfoResp {
    private String errMsg;
    private List<StaticFlowBasicInfo> items;
    private StatusEnum status;
    private Integer totalNum;

    public enum StatusEnum {
        FAIL,
        SUCCESS;
    }
}
