package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class SetFlowlearnInput {
    private Object ifcNativeName;
    private Object interfaceName;
    private String neId;
    private Object whitelistGroup;
}
