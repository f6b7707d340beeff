package com.huawei.cloudsop.sqmipranservice.model;

import lombok.Data;

@Data
public class DeepHashResultPara {
    private String objectId;

    private String desc;

    private Integer errorCode;
}
