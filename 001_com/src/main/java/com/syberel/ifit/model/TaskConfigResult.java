package com.syberel.ifit.model;

import java.util.List;

import lombok.Data;

/**
 * Result of a configuration task with the status of each NE item.
 */
@Data
public class TaskConfigResult {
    private boolean status;
    private List<NeConfigItemModel> neConfigItemStatus;
}
