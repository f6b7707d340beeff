package com.syberel.ifit.model;

import lombok.Data;

/**
 * One condition of a data query filter, referred to by id in the criteria.
 */
@Data
public class Expression {
    private String id;
    private String name;
    private String operator;
    private String value;
}
