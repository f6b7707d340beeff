package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class AutoMonitorInstance {
    private Object flowMonitorResource;
    private String opeType;
}
