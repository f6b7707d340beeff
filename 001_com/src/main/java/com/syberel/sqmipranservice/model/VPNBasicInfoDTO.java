package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class VPNBasicInfoDTO {
    private Object additionalInfo;
    private Object serviceDetailType;
    private String serviceType;
    private Object topology;
}
