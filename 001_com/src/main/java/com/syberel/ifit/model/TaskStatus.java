package com.syberel.ifit.model;

public class TaskStatus {
}
