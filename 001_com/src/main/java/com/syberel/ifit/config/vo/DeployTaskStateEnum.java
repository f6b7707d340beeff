/*
 * Enumerates whole deploy-task states with string values. The public string predicates parse
 * through valueOf and then test private enum-typed overloads, so an unknown or null string throws
 * instead of returning false.
 */
package com.syberel.ifit.config.vo;

import com.huawei.nce.analyzer.util.AnlyObjectUtils;

public enum DeployTaskStateEnum {
    RUNNING("RUNNING"),
    SUCCESS("SUCCESS"),
    PARTIAL_SUCCESS("PARTIAL_SUCCESS"),
    FAILURE("FAILURE"),
    DELETING("DELETING"),
    DELETE_FAILURE("DELETE_FAILURE"),
    DELETE_SUCCESS("DELETE_SUCCESS"),
    MODIFYING("MODIFYING"), MODIFY_FAILURE("MODIFY_FAILURE"), START_RUNNING("START_RUNNING"),
    STOP("STOP"),
    /**
     * The value here is "UNKNOWN", not the constant name, so valueOf(TASK_UNKNOWN.getValue())
     * throws IllegalArgumentException; every other constant's value matches its name.
     */
    TASK_UNKNOWN("UNKNOWN");

    public static DeployTaskStateEnum getTaskSuccState(boolean enable) {
        if (enable) {
            return SUCCESS;
        }
        return DELETE_SUCCESS;
    }

    public static String convertRunningStateToFailedState(String state) {
        if (AnlyObjectUtils.equals(state, DELETING.getValue())) {
            return DELETE_FAILURE.getValue();
        } else if (AnlyObjectUtils.equals(state, RUNNING.getValue())) {
            return FAILURE.getValue();
        } else {
            return state;
        }
    }

    public static boolean isEnable(String stateStr) {
        DeployTaskStateEnum state = DeployTaskStateEnum.valueOf(stateStr);
        return isEnable(state);
    }

    private static boolean isEnable(DeployTaskStateEnum state) {
        // DELETING, the delete outcomes, MODIFYING, MODIFY_FAILURE, START_RUNNING, STOP and
        // TASK_UNKNOWN all count as not enabled.
        return AnlyObjectUtils.equals(state, RUNNING) || AnlyObjectUtils.equals(state, SUCCESS)
            || AnlyObjectUtils.equals(state, FAILURE) || AnlyObjectUtils.equals(state, PARTIAL_SUCCESS);
    }

    /*
     * 用于判断是否为正在下发中
     */
    public static boolean isDoing(String stateStr) {
        DeployTaskStateEnum state = DeployTaskStateEnum.valueOf(stateStr);
        return isDoing(state);
    }

    private static boolean isDoing(DeployTaskStateEnum state) {
        // Only RUNNING and DELETING count as in progress; MODIFYING and START_RUNNING do not.
        return AnlyObjectUtils.equals(state, RUNNING) || AnlyObjectUtils.equals(state, DELETING);
    }

    DeployTaskStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    private String value;
}
