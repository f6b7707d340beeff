/*
 * Numeric values keyed by name for one row ID and resource ID.
 */
package com.syberel.sqmipranservice.model;

import java.util.Map;

import lombok.Data;

@Data
public class DataRow {
    private Map<String, Double> data;
    private String id;
    private String resId;
}
