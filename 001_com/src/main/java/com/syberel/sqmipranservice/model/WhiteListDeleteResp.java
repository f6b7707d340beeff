/*
 * Delete-response bean. deletedNum and totalNum are primitive longs that default to 0, while
 * deviceListNotEmptyNum is a nullable Integer.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class WhiteListDeleteResp {
    private long deletedNum;
    private Integer deviceListNotEmptyNum;
    private StatusEnum status;
    private long totalNum;

    public enum StatusEnum {
        FAIL,
        SUCCESS;
    }
}
