package com.syberel.ifit.model;

import lombok.Data;

/**
 * Status of a monitor subscription task.
 */
@Data
public class TaskStatus {

}
