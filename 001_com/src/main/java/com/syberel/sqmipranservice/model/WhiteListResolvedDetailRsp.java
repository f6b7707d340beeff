/*
 * Response holding a list of ResolvedTaskInfo entries with a separate nullable totalNum.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class WhiteListResolvedDetailRsp {
    private List<ResolvedTaskInfo> resolvedTaskList;
    private Integer totalNum;
}
