/*
 * Response bean with a three-way status, error text, a total count and an item list. The list is
 * typed as WhiteListBaseInfo, so WhiteListGroupInfo and WhiteListRuleInfo entries can share it.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class WhiteListCfgRsp {
    private String errMsg;
    private List<WhiteListBaseInfo> items;
    private StatusEnum status;
    private Integer totalNum;

    public enum StatusEnum {
        SUCCESS,
        PARTIAL_SUCCESS,
        FAIL;
    }
}
