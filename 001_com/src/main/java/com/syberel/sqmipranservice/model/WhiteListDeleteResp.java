package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class WhiteListDeleteResp {
    private Integer deletedNum;
    private Integer deviceListNotEmptyNum;
    private StatusEnum status;
    private Integer totalNum;

    public enum StatusEnum {
        FAIL,
        SUCCESS;
    }
}
