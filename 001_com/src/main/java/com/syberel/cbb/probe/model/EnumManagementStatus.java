/*
 * Enumerates the two management states: ADMIN and UNADMIN.
 */
package com.syberel.cbb.probe.model;

public enum EnumManagementStatus {
    ADMIN,
    UNADMIN;
}
