package com.huawei.cloudsop.sqmipranservice.model;

import lombok.Data;

/**
 * Login protocol of a collector request. TypeEnum names match the NE login and communication
 * protocol names that callers convert by name.
 */
@Data
public class BaseProtocolParam {
    public enum TypeEnum {
        NETCONF,
        EQX,
        SSH,
        TELNET
    }

    private TypeEnum type;
}
