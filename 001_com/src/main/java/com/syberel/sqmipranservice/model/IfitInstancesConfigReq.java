package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class IfitInstancesConfigReq {
    private Object action;
    private String domainType;
    private Object nodeInstances;

    public enum ActionEnum {
        DO;
    }
}
