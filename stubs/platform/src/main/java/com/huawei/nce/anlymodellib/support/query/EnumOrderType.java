/*
 * Stand-in for the analytics model library's sort direction (com.huawei.nce.anlymodellib.support.query.EnumOrderType).
 */
package com.huawei.nce.anlymodellib.support.query;

import java.util.Locale;

public enum EnumOrderType {
    ASC,
    DESC;

    /**
     * The direction of a text ("asc", "desc", any case); anything else is ASC.
     *
     * @param value the text
     * @return the direction
     */
    public static EnumOrderType fromString(String value) {
        return value != null && "desc".equals(value.trim().toLowerCase(Locale.ROOT)) ? DESC : ASC;
    }
}
