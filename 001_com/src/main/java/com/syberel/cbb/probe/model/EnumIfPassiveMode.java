/*
 * Enumerates the passive interface variants used by the model: IPRAN, IPTV.
 */
package com.syberel.cbb.probe.model;

public enum EnumIfPassiveMode {
    IPRAN,
    IPTV;
}
