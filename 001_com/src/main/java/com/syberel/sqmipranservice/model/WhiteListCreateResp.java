/*
 * Create-response bean made of a two-value status enum and an error message string.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class WhiteListCreateResp {
    private String errMsg;
    private StatusEnum status;

    public enum StatusEnum {
        FAIL,
        SUCCESS;
    }
}
