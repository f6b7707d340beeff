/*
 * Classifies a performance query by reading two entries from its extended parameter map: vpn_type
 * decides L2 or L3, and test_type decides TWAMP or Y1731. Each check treats a null map as empty. A
 * missing entry is turned into the text null by String.valueOf, and the value is upper-cased with
 * the English locale before it is compared.
 */
package com.huawei.cloudsop.sqmipranservice.common;

import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public final class VpnCheckUtil {
    private VpnCheckUtil() {}

    public static boolean isL2VpnService(PerfDataWebQryParam param) {
        Map<String, String> queryMap = Optional.ofNullable(param.getExtParam())
                .orElse(new HashMap<>(1));
        String vpnType = String.valueOf(queryMap.get("vpn_type"));
        // An exact match after upper-casing, so l2vpn and the quoted 'L2EVPN' both match, while
        // L2VPN-X does not.
        List<String> l2List = Arrays.asList("'L2EVPN'", "L2EVPN", "'L2VPN'", "L2VPN");
        return l2List.contains(vpnType.toUpperCase(Locale.ENGLISH));
    }

    public static boolean isL3VpnService(PerfDataWebQryParam param) {
        Map<String, String> queryMap = Optional.ofNullable(param.getExtParam())
                .orElse(new HashMap<>(1));
        String vpnType = String.valueOf(queryMap.get("vpn_type"));
        // Unlike the L2 list, L3EVPN is accepted only without quotes, so a vpn_type of 'L3EVPN'
        // returns false.
        List<String> l3List = Arrays.asList("'L3VPN'", "L3VPN", "L3EVPN");
        return l3List.contains(vpnType.toUpperCase(Locale.ENGLISH));
    }

    public static boolean isTwampVpn(PerfDataWebQryParam param) {
        Map<String, String> queryMap = Optional.ofNullable(param.getExtParam())
                .orElse(new HashMap<>(1));
        String vpnType = String.valueOf(queryMap.get("test_type"));
        // A substring test, so any test_type that contains twamp in any letter case matches; a
        // missing value becomes NULL and fails.
        return vpnType.toUpperCase(Locale.ENGLISH).contains("TWAMP");
    }

    public static boolean isY1731Vpn(PerfDataWebQryParam param) {
        Map<String, String> queryMap = Optional.ofNullable(param.getExtParam())
                .orElse(new HashMap<>(1));
        String vpnType = String.valueOf(queryMap.get("test_type"));
        return vpnType.toUpperCase(Locale.ENGLISH).contains("Y1731");
    }

}
