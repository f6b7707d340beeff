/*
 * Enable-state query result: GlobalConfiguration items, a Long total, a SUCCESS or FAIL status and
 * an error message.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class QueryIfitEnableStateResponse {
    private List<GlobalConfiguration> items;
    private StatusEnum status;
    private String errMsg;
    private Long totalNum;

    public enum StatusEnum {
        FAIL,
        SUCCESS;
    }
}
