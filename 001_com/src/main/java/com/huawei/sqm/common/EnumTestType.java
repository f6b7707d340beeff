package com.huawei.sqm.common;

/**
 * The kinds of test the service runs. The name is the simple name of the test's entity class
 * (its table) and the stem of its i18n keys.
 */
public enum EnumTestType {
    TWAMP("TwampTest", "twamp"),
    ICMPJITTER("IcmpJitterTest", "icmpjitter"),
    ICMPTRACE("TraceTest", "trace");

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
