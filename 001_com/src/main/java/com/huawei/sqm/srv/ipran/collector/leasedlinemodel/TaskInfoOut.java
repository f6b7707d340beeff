/*
 * Wraps a single TaskInfo, with Lombok-generated accessors, equals and toString.
 */
package com.huawei.sqm.srv.ipran.collector.leasedlinemodel;

import com.syberel.sqmipranservice.model.TaskInfo;

import lombok.Data;

/**
 * A task's information.
 */
@Data
public class TaskInfoOut {
    private TaskInfo taskInfo;
}
