/*
 * Enumerates interface states from physical link and protocol layers, plus NA.
 */
package com.syberel.cbb.probe.model;

public enum EnumIfStatus {
    NA,
    PHY_DOWN,
    PHY_UP_PRO_DOWN,
    PHY_UP_PRO_UP,
    ;
}
