package com.utraffic.cbb.olap.model;

import lombok.Data;

/**
 * One inventory condition of an OLAP query.
 */
@Data
public class MapInvCondition {
    private String id;
    private String name;
    private String operator;
    private String value;
}
