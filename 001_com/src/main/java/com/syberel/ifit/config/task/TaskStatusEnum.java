package com.syberel.ifit.config.task;

public enum TaskStatusEnum {
}
