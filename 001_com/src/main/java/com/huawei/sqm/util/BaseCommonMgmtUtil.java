package com.huawei.sqm.util;

import com.huawei.sqm.common.IPAddress;

/**
 * Common checks of entered values.
 */
public final class BaseCommonMgmtUtil {
    private BaseCommonMgmtUtil() {
    }

    /**
     * Whether a text is a dotted IPv4 address.
     *
     * @param ip text
     * @return true for an IPv4 address
     */
    public static boolean validateIpv4(String ip) {
        return IPAddress.isIPv4Address(ip);
    }

    /**
     * Whether a text is an IPv6 address.
     *
     * @param ip text
     * @return true for an IPv6 address
     */
    public static boolean validateIpv6(String ip) {
        return IPAddress.isIPv6Address(ip);
    }
}
