package com.syberel.ifit.config.persistence.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A configuration task of the task pool: its id, the ids of its objects joined by commas, the service that runs it and its status.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TaskEntity {
    private String id;
    private String idListStr;
    private String taskType;
    private String status;
}
