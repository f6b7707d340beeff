package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class InterfaceIntance {
    private Object interfaceId;
    private Object interfaceName;
    private Object interfaceUuid;
    private Object whiteListGroupId;
    private String whiteListGroupName;
}
