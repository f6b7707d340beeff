/*
 * Configuration outcome, failure, partial success or success, with an error message.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class IfitConfigResp {
    private String errMsg;
    private StatusEnum status;

    public enum StatusEnum {
        FAIL,
        PARTIAL_SUCCESS,
        SUCCESS;
    }
}
