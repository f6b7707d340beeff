/*
 * Object query result: the returned items, a total count, a result type, and a SUCCESS or FAIL
 * status with an error message.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class ObjectQueryResp {
    private String errMsg;
    private List<ItemResMap> items;
    private StatusEnum status;
    private Long totalNum;
    private String resultType;

    public enum StatusEnum {
        FAIL,
        SUCCESS;
    }
}
