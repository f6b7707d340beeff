package com.huawei.cloudsop.sqmipranservice.model;

import lombok.Data;

@Data
public class TwampTestReflector {
    private Long id;

    private String targetDeviceType;
}
