package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class SpecificError {
    private Object errCode;
    private Object errReason;
}
