/*
 * Filter on one named config by its configured flag, plus per-property conditions given as
 * ObjectConfigPropertyFilter entries.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class ObjectConfigFilter {
    private String configName;
    private Boolean configured;
    private List<ObjectConfigPropertyFilter> propertyFilters;
}
