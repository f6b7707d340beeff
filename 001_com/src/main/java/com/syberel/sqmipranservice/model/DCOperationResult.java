package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class DCOperationResult {
    private Boolean success;
    private String msg;
}
