/*
 * Enumerates the NQA server protocol types, TCP, UDP and the two TWAMP kinds.
 */
package com.syberel.cbb.probe.model;

public enum EnumServerType {
    TCP,
    UDP,
    TWAMP,
    TWAMP_CONTROL
}
