/*
 * Generic white-list response. Because items is a List<?>, typed elements can't be added through
 * it and must be cast on read. resultType is a separate string.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class WhiteListResp {
    private String errMsg;
    private StatusEnum status;
    private Long totalNum;
    private List<?> items;
    private String resultType;

    public enum StatusEnum {
        FAIL,
        SUCCESS;
    }
}
