package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class VPNSamplingInputInfo {
    private Object uuid;
    private String vpnName;
    private Integer inboundSwitch;
    private Integer outboundSwitch;
}
