package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class OperationResult {
    private String msg;
    private Boolean success;
}
