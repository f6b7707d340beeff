package com.syberel.sqmipranservice.model;

import java.util.Collection;

import lombok.Data;

@Data
public class FlowPathTimeRangeDto {
    private String flowId;
    private Collection<?> flowPathsTimeRange;
}
