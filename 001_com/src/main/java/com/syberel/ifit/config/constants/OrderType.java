/*
 * Sort orders of a query, each carrying the lowercase text a query uses for it.
 */
package com.syberel.ifit.config.constants;

/**
 * Sort order of a query.
 */
public enum OrderType {
    ASC("asc"),
    DESC("desc");

    private final String type;

    OrderType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
