/*
 * Enumerates overload states, with NA for when the state is unknown.
 */
package com.syberel.cbb.probe.model;

public enum EnumOverloadStatus {
    OVER_LOAD,
    UN_OVER_LOAD,
    NA
}
