/*
 * Enumerates interface duplex states, with NA when none applies.
 */
package com.syberel.cbb.probe.model;

public enum EnumDuplexStatus {
    HALF, FULL, AUTO, NA
}
