package com.huawei.sqm.common;

/**
 * State of a test. Stored by ordinal: constants are only ever added at the end.
 */
public enum EnumTestStatus {
    RUNNING,
    STOPPED,
    UNDEPLOYED,
    SUCCESS,
    CREATING,
    DELETING,
    FAILURE,
    DELETE_FAILURE,
    DEPLOYING,
    DEPLOY_FAILED
}
