/*
 * Enumerates whether interface VLANs are differentiated (DIFF) or not (UNDIFF).
 */
package com.syberel.cbb.probe.model;

public enum EnumIfVlanDifferentiated {
    UNDIFF,
    DIFF;
}
