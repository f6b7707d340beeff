package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class RelationConfigFilter {
    private Object configName;
    private Object configured;
    private Object measurableType;
    private Object relationKey;
}
