/*
 * Enumerates per-step deploy states, each carrying its own name as its string value, and
 * classifies them with static predicates. The enable flag picks between the deploy branch and the
 * delete branch of the running, failure and success states. convertRunningToFailedState maps an
 * in-flight string state to its failed counterpart and leaves any other string unchanged.
 */
package com.syberel.ifit.config.vo;

import com.huawei.nce.analyzer.util.AnlyObjectUtils;

import org.apache.commons.lang3.StringUtils;

public enum DeployStepStateEnum {
    RUNNING("RUNNING"),
    SUCCESS("SUCCESS"),
    PARTIAL_SUCCESS("PARTIAL_SUCCESS"),
    FAILURE("FAILURE"),
    UNDEPLOYED("UNDEPLOYED"),

    DELETING("DELETING"),
    DELETE_FAILURE("DELETE_FAILURE"),
    DELETE_SUCCESS("DELETE_SUCCESS"),
    NOTALLOW_DELETE("NOTALLOW_DELETE"),

    UNKNOWN("UNKNOWN");


    /*
     * 用于判断该设备配置是否失败或者未配置成功
     */
    public static boolean isUnconfigured(DeployStepStateEnum state) {
        // FAILURE, UNDEPLOYED, RUNNING, PARTIAL_SUCCESS and both delete outcomes count as
        // unconfigured; SUCCESS, DELETING, NOTALLOW_DELETE and UNKNOWN do not.
        return AnlyObjectUtils.equals(state, FAILURE) || AnlyObjectUtils.equals(state, UNDEPLOYED)
            || AnlyObjectUtils.equals(state, RUNNING) || AnlyObjectUtils.equals(state, PARTIAL_SUCCESS)
            || AnlyObjectUtils.equals(state, DELETE_SUCCESS) || AnlyObjectUtils.equals(state, DELETE_FAILURE);
    }

    public static boolean isUnconfigured(String stateStr) {
        // valueOf throws IllegalArgumentException for any string that is not an exact constant
        // name, and NullPointerException for null.
        DeployStepStateEnum state = DeployStepStateEnum.valueOf(stateStr);
        return isUnconfigured(state);
    }

    public static boolean isTryConfigured(DeployStepStateEnum state) {
        // Unlike isUnconfigured, SUCCESS counts here, while UNDEPLOYED and DELETE_SUCCESS do not.
        return AnlyObjectUtils.equals(state, FAILURE) || AnlyObjectUtils.equals(state, SUCCESS)
            || AnlyObjectUtils.equals(state, RUNNING) || AnlyObjectUtils.equals(state, PARTIAL_SUCCESS)
            || AnlyObjectUtils.equals(state, DELETE_FAILURE);
    }

    public static boolean isTryConfigured(String stateStr) {
        DeployStepStateEnum state = DeployStepStateEnum.valueOf(stateStr);
        return isTryConfigured(state);
    }

    public static DeployStepStateEnum getRunningState(boolean enable) {
        if (enable) {
            return RUNNING;
        }
        return DELETING;
    }

    public static DeployStepStateEnum getStepFailState(boolean enable) {
        if (enable) {
            return FAILURE;
        }
        return DELETE_FAILURE;
    }

    public static DeployStepStateEnum getStepSuccState(boolean enable) {
        if (enable) {
            return SUCCESS;
        }
        return DELETE_SUCCESS;
    }

    public static boolean isSucc(String state) {
        // The emptiness check runs first and short-circuits. PARTIAL_SUCCESS and DELETE_SUCCESS
        // also count as success, so a finished delete reports as succeeded.
        return (!StringUtils.isEmpty(state)) && (AnlyObjectUtils.equals(SUCCESS.getValue(), state) || AnlyObjectUtils
            .equals(PARTIAL_SUCCESS.getValue(), state) || AnlyObjectUtils.equals(DELETE_SUCCESS.getValue(), state));
    }

    public static String convertRunningToFailedState(String state) {
        // Example: "DELETING" becomes "DELETE_FAILURE", "RUNNING" becomes "FAILURE", and "SUCCESS"
        // is returned as given.
        if (AnlyObjectUtils.equals(state, DELETING.getValue())) {
            return DELETE_FAILURE.getValue();
        } else if (AnlyObjectUtils.equals(state, RUNNING.getValue())) {
            return FAILURE.getValue();
        } else {
            return state;
        }
    }

    public static boolean isDeleting(String state) {
        return AnlyObjectUtils.equals(DELETING.getValue(), state);
    }

    DeployStepStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Every value equals its constant's name, so valueOf(getValue()) returns the same constant.
     */
    private String value;
}
