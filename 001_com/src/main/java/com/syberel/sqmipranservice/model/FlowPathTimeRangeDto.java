/*
 * Pairs a flow id with a list of flow path answers.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class FlowPathTimeRangeDto {
    private String flowId;
    private List<FlowPathResp> flowPathsTimeRange;
}
