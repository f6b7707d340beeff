/*
 * Lombok @Data generates accessors, equals, hashCode and toString; beginTime and updateTime stay
 * zero until set.
 */
package com.syberel.y1731.model;

import lombok.Data;

@Data
public class TaskInfo {
    private long beginTime;
    private long updateTime;
    private long taskId; // 用例的id 或者 Twamp的srcTestId
    private String taskDetailJson; // 存储和用例有关的值

    public TaskInfo(long taskId, String taskDetailJson) {
        this.taskId = taskId;
        this.taskDetailJson = taskDetailJson;
    }
}
