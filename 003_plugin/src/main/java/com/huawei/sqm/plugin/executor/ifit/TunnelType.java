/*
 * Enumerates tunnel kinds, each with a fixed name that getName returns.
 */
package com.huawei.sqm.plugin.executor.ifit;

public enum TunnelType {
    EMPTY(""),
    SRTP("SRTP"),
    MPLS("MPLS");

    private final String name;

    TunnelType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
