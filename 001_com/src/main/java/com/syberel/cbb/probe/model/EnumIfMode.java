/*
 * Enumerates two interface modes, ACTIVE and PASSIVE, for probe configuration.
 */
package com.syberel.cbb.probe.model;

public enum EnumIfMode {
    ACTIVE,
    PASSIVE;
}
