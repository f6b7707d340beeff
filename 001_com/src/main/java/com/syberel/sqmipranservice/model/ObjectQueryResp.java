package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class ObjectQueryResp {
    private String errMsg;
    private List<ItemResMap> items;
    private StatusEnum status;
    private Object totalNum;

    public enum StatusEnum {
        FAIL,
        SUCCESS;
    }
}
