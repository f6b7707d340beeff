package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class ObjectConfigFilter {
    private Object configName;
    private Object configured;
    private Object propertyFilters;
}
