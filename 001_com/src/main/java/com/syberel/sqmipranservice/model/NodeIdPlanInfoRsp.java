/*
 * Node ID plan answer: the segments, a total count, a reallocated NE count, a status and an error
 * message.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class NodeIdPlanInfoRsp {
    private String errMsg;
    private StatusEnum status;
    private List<NodeIdPlanInfo> items;
    private Integer reallocatedNeCount;
    private Integer totalNum;

    public enum StatusEnum {
        FAIL,
        SUCCESS;
    }
}
