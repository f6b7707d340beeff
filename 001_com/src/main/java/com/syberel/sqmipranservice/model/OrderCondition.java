package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class OrderCondition {
    private String orderType;
    private String propertyName;
}
