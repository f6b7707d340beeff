package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class WhiteListResp {
    private String errMsg;
    private StatusEnum status;
    private Long totalNum;

    public enum StatusEnum {
        FAIL,
        SUCCESS;
    }
}
