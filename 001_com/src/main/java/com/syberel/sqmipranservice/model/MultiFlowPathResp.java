/*
 * Flow paths per flow over time, with a status and an error message.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class MultiFlowPathResp {
    private String errMsg;
    private List<FlowPathTimeRangeDto> flowPaths;
    private String status;
}
