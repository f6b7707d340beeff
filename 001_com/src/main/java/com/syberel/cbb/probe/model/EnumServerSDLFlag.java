/*
 * Enumerates the flag for a one-way or two-way management channel.
 */
package com.syberel.cbb.probe.model;

public enum EnumServerSDLFlag {
    TWO_WAY,
    ONE_WAY;
}
