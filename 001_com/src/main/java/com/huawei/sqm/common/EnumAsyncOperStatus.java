package com.huawei.sqm.common;

/**
 * State of an asynchronous operation on an object.
 */
public enum EnumAsyncOperStatus {
    NORMAL,
    CREATING,
    MODIFYING,
    DELETING,
    CREATE_FAILED,
    MODIFY_FAILED,
    DELETE_FAILED
}
