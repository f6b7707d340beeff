package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class TpDTO {
    private String composedVpnId;
    private Object composedVpnName;
    private String containingMainTPID;
    private String id;
    private String name;
    private String neID;
    private Object tpBasicInfo;
}
