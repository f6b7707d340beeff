package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class RncInterface {
    private Object ifType;

    public enum IfTypeEnum {
        
    }
}
