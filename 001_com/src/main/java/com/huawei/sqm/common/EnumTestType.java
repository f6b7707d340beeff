package com.huawei.sqm.common;

/**
 * The kinds of test the service runs. The name is the stem of the test's entity class (name +
 * "Test") and of its i18n keys.
 */
public enum EnumTestType {
    TWAMP("Twamp", "twamp"),
    ICMPJITTER("IcmpJitter", "icmpjitter"),
    ICMPTRACE("Trace", "trace");

    private final String name;

    private final String probeTestType;

    EnumTestType(String name, String probeTestType) {
        this.name = name;
        this.probeTestType = probeTestType;
    }

    public String getName() {
        return name;
    }

    public String getProbeTestType() {
        return probeTestType;
    }
}
