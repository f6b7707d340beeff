package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class TwampTestcaseServiceOamParam {
    private String serviceId;
    private String serviceType;

    public enum ServiceTypeEnum {
        igplink,
        l3vpn;
    }
}
