/*
 * Enumerates interface up/down settings, including an unconfigured NONECONFIG value.
 */
package com.syberel.cbb.probe.model;

public enum EnumIfUpDownMode {
    NONECONFIG,
    UP,
    DOWN,
    UPLINK_INTERFACE;
}
