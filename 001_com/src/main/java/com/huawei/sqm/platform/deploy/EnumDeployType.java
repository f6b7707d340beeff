/*
 * Lists eight deployment operations as plain constants with no fields or behaviour.
 */
package com.huawei.sqm.platform.deploy;

/**
 * Deployment operations.
 */
public enum EnumDeployType {
    CREATE,
    UPDATE,
    DELETE,
    START,
    STOP,
    CREATEANDSTART,
    UPDATEANDSTART,
    STOPANDDELETE
}
