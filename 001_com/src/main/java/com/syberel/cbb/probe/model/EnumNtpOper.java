/*
 * Enumerates the NTP operations: create, or delete NTP, timezone or DST.
 */
package com.syberel.cbb.probe.model;

public enum EnumNtpOper {
    CREATE,
    DELETE_NTP,
    DELETE_TIMEZONE,
    DELETE_DST;
}
