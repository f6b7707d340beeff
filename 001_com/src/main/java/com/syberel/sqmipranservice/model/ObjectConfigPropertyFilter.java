/*
 * One condition on a config property, comparing name and value by the relation in kvRelation.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class ObjectConfigPropertyFilter {
    private String name;
    private String value;
    private KvRelationEnum kvRelation;

    /**
     * Relations run from equality and LIKE through IN to the four ordering comparisons.
     */
    public enum KvRelationEnum {
        EQUAL,
        NEQUAL,
        LIKE,
        IN,
        GT,
        LT,
        GE,
        LE;
    }
}
