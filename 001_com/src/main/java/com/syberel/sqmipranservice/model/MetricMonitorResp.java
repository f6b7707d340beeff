/*
 * Monitoring answer carrying a task ID.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class MetricMonitorResp {
    private String taskId;
}
