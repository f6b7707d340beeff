/*
 * Lists network element attributes, each tied to a camel-case attribute name, a fixed code string
 * and a length. Lombok generates getName, getValue and getLength, and getName returns the name
 * field, not the constant's own name().
 */
package com.syberel.y1731.model;

import lombok.Getter;

@Getter
public enum NE {
    DESCRIPTION("description", "1010", 255),
    OPERSTATUS("operStatus", "1224", 255),
    ADMINSTATE("adminState", "1225", 255),
    IPADDRESS("ipAddress", "1012", 255),
    PRODUCT_NAME("productName", "1017", 255),
    PRODUCT_VERSION("productVersion", "1019", 255),
    MANFACTURER("manufacturer", "1015", 255),
    LSR_ID("lsrID", "1213", 255),
    NATIVE_ID("nativeId", "1226", 255),
    IS_CPE("isCpe", "1227", 255),
    TP_ID_LIST("tpIdList", "1228"),
    CPE_MAC_ADDR("cpeMacAddr", "1229", 255),
    LOCATION("location", "1013", 255),
    CONTROLLER_KEY("controllerkey", "1222", 255),
    MONITOR_STARTTIME("monitorStartTime", "1233");

    private final String name;
    private final String value;
    private final int length;

    /**
     * Two-argument form used by TP_ID_LIST and MONITOR_STARTTIME, which therefore get length 0
     * instead of 255.
     */
    NE(String name, String value) {
        this(name, value, 0);
    }

    NE(String name, String value, int length) {
        this.name = name;
        this.value = value;
        this.length = length;
    }

    /**
     * Returns false for every constant, since no constant overrides it.
     */
    public boolean isNeedConvert() {
        return false;
    }
}
