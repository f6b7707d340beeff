/*
 * One node ID segment, from start to end, with its creation time.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class NodeIdPlanInfo {
    private Integer segmentEnd;
    private Integer segmentStart;
    private String createTime;
}
