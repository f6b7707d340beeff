/*
 * Test states, including creating, deleting and their failure outcomes.
 */
package com.syberel.y1731.model;

public enum EnumTestStatus {
    RUNNING,
    // 统计终止
    STOPPED,
    // 未下发到AGENT
    UNDEPLOYED,
    // 上次统计成功
    SUCCESS,

    CREATING,

    DELETING,

    FAILURE,

    DELETE_FAILURE;
}
