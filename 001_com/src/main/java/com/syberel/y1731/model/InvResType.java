/*
 * Inventory resource types. Each constant pairs a display name with a numeric code string, and
 * both are exposed through InventorySetting.ResType.
 */
package com.syberel.y1731.model;

import com.utraffic.mbbcbb.syncinv.setting.InventorySetting;

public enum InvResType implements InventorySetting.ResType {
    TESTCASESUBSECTION("TestCaseSubsection", "13060"),
    NE("NE", "1010"),
    IPOPTICALPORT("IpOpticalPort", "1060"),
    IPINTERFACE("IPInterface", "2080"),
    TWAMPTEST("TwampTest", "3020"),
    PW("PW", "2040"),
    ;

    private final String name;
    private final String value;

    InvResType(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * This returns the field, not Enum.name(). For example, TWAMPTEST.getName() gives "TwampTest"
     * while name() gives "TWAMPTEST".
     */
    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }
}
