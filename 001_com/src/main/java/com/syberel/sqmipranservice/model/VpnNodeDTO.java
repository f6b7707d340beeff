package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class VpnNodeDTO {
    private Object additionalInfo;
    private String composedVpnId;
    private String composedVpnName;
    private String id;
    private String name;
    private String neId;
    private Object vpnId;
    private Object vpnNodeSpec;
    private String vpnNodeType;
}
