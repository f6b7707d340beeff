/*
 * Enumerates the upgrade operations: create, delete or roll back (REBACK).
 */
package com.syberel.cbb.probe.model;

public enum EnumUpgradeOperState {
    CREATE,
    DELETE,
    REBACK;
}
