/*
 * One filter condition: a property name, an operator from ExpressionOpEnum, a single value and an
 * inData list of values. InventoryFilter combines several of these under one operator.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class FilterExpression {
    private ExpressionOpEnum expressionOp;
    private List<String> inData;
    private String propertyName;
    private String value;

    public enum ExpressionOpEnum {
        EQUAL,
        NEQUAL,
        EQ,
        NEQ,
        LIKE,
        IN,
        GT,
        LT,
        GE,
        LE;
    }
}
