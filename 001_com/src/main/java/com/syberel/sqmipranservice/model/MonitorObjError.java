package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class MonitorObjError {
    private Object errorList;
    private String id;
}
