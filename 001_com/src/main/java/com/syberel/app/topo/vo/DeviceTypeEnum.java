/*
 * Maps a device identity string to a coarse device type by matching substrings against each
 * constant's marker list.
 */
package com.syberel.app.topo.vo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum DeviceTypeEnum {
    IP(Arrays.asList("ATN", "CX", "NE"), "IP"), RTN(Collections.singletonList("RTN"), "RTN");

    // 设备相应的标识
    private final List<String> deviceIdentities;
    private final String deviceType;

    DeviceTypeEnum(List<String> deviceIdentities, String deviceType) {
        this.deviceIdentities = deviceIdentities;
        this.deviceType = deviceType;
    }

    /**
     * Constants are tried in declaration order and the first one with a marker contained in the
     * argument wins, so "ATN-RTN" gives "IP". Matching is case-sensitive, no match returns an
     * empty string, and a null argument throws.
     */
    public static String getDeviceType(String deviceIdentity) {
        for (DeviceTypeEnum deviceTypeEnum : values()) {
            List<String> deviceIdentities = deviceTypeEnum.deviceIdentities;
            // 通过不同的标识来区分不同的设备
            long count = deviceIdentities.stream().filter(deviceIdentity::contains).count();
            if (count > 0) {
                return deviceTypeEnum.deviceType;
            }
        }
        return "";
    }
}
