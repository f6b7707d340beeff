/*
 * Config status and failure detail of one task, along with its row id.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class ResolvedTaskInfo {
    private String configStatus;
    private String failedDetail;
    private Integer rowId;
    private String taskId;
}
