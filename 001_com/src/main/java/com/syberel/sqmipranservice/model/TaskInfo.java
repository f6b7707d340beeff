/*
 * Holds a task's progress, kept as a string.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class TaskInfo {
    private String progress;
}
