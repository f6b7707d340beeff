/*
 * Enumerates NTP synchronisation states, with NA for an unknown state.
 */
package com.syberel.cbb.probe.model;

public enum EnumNTPSynStatus {
    SYNC,
    NO_SYNC,
    NA
}
