package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class VPNSamplingResultInfo {
    private String desc;
    private String objectId;
    private String vpnName;
}
