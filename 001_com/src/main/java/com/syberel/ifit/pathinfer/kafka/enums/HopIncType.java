/*
 * Maps the strings INCOMING and OUTGOING to constants. The @JsonCreator getItem compares each
 * constant's stored string with equals, so an unknown, differently cased or null value yields
 * null, not an exception.
 */
package com.syberel.ifit.pathinfer.kafka.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum HopIncType {
	INCOMING("INCOMING"),
	OUTGOING("OUTGOING");
	
	String hopIncType;

    HopIncType(String type) {
        hopIncType = type;
    }

    @JsonCreator
    public static HopIncType getItem(String type) {
        for (HopIncType t : HopIncType.values()) {
            if (t.getHopIncType().equals(type)) {
                return t;
            }
        }
        return null;
    }

    public String getHopIncType() {
        return hopIncType;
    }
}
