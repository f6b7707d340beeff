package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class Srv6ResultPara {
    private Object desc;
    private Object errorCode;
    private String objectId;
}
