package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class WhiteListResolveReq {
    private Object index;
    private Integer size;
    private String taskId;
}
