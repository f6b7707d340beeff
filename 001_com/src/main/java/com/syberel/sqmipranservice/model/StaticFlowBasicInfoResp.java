/*
 * SUCCESS or FAIL status and error message of a static flow operation.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class StaticFlowBasicInfoResp {
    private String errMsg;
    private StatusEnum status;

    public enum StatusEnum {
        FAIL,
        SUCCESS;
    }
}
