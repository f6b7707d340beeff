package com.huawei.sqm.platform.inv;

/**
 * Solution types of inventory queries; the value is the inventory's solution type path part.
 */
public enum EnumSolutionType {
    ALL("-1"),
    SQM("SQM");

    private final String value;

    EnumSolutionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
