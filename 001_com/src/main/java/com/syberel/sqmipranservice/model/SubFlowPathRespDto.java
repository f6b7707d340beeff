/*
 * The path of one sub-flow, given as a list of hops.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class SubFlowPathRespDto {
    private List<HopRespDto> subFlowPath;
}
