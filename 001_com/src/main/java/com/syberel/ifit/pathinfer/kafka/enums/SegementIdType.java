/*
 * Single-constant enum for a segment id type. Jackson deserializes it through getItem, which
 * accepts only the exact string ADJ and yields null for every other value, null included.
 */
package com.syberel.ifit.pathinfer.kafka.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum SegementIdType {
	ADJ("ADJ");
	
	private String type;

    SegementIdType(String segmType) {
        type = segmType;
    }

    @JsonCreator
    public static SegementIdType getItem(String segType) {
        for (SegementIdType type : SegementIdType.values()) {
            if (type.getType().equals(segType)) {
                return type;
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }
}
