package com.huawei.cloudsop.sqmipranservice.model;

import lombok.Data;

/**
 * Login protocol of a collector request; TypeEnum names match the login types the callers look up by name.
 */
@Data
public class BaseProtocolParam {
    public enum TypeEnum {
        NETCONF,
        EQX,
        SSH
    }

    private TypeEnum type;
}
