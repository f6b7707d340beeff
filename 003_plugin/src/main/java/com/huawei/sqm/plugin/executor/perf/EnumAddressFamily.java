/*
 * Maps an address-family string to IPV4 if it contains "4" in any case, and otherwise, null
 * included, to IPV6.
 */
package com.huawei.sqm.plugin.executor.perf;

import org.apache.commons.lang3.StringUtils;

public enum EnumAddressFamily {
    IPV4, IPV6;

    private static final String V4 = "4";

    public static EnumAddressFamily of(String addressFamily) {
        return StringUtils.containsIgnoreCase(addressFamily, V4) ? IPV4 : IPV6;
    }

}
