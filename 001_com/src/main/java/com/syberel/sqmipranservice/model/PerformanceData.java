/*
 * Rows of data, with one timestamp for the whole set.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class PerformanceData {
    private List<DataRow> data;
    private Long timestamp;
}
