package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class IfitResultPara {
    private String desc;
    private Integer errorCode;
    private String objectId;
}
