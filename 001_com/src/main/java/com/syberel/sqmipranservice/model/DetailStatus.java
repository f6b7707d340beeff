package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class DetailStatus {
    private String errorMsg;
    private StatusEnum status;
}
