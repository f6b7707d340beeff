/*
 * Stand-in for the baize address checks (com.huawei.baize.web.base.ipaddress.AddressCheckUtils): literal IPv4 and
 * IPv6 addresses (no host names are looked up).
 */
package com.huawei.baize.web.base.ipaddress;

import java.util.regex.Pattern;

public final class AddressCheckUtils {
    private static final Pattern IPV4 =
        Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    private AddressCheckUtils() {
    }

    public static boolean checkIpv4(String address) {
        return address != null && IPV4.matcher(address).matches();
    }

    /**
     * Whether a text is a literal IPv6 address (a dotted IPv4 tail is allowed).
     *
     * @param address the text
     * @return the answer
     */
    public static boolean checkIpv6(String address) {
        return AddressOperateUtils.parseIpv6(address) != null;
    }
}
