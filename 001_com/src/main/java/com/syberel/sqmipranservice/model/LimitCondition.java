package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class LimitCondition {
    private Integer count;
    private Integer startIndex;
}
