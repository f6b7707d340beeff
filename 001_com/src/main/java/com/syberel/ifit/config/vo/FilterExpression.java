package com.syberel.ifit.config.vo;

import lombok.Data;

/**
 * Property filter: property, operator and value.
 */
@Data
public class FilterExpression {
    private String propertyName;
    private String expressionOp;
    private String value;
}
