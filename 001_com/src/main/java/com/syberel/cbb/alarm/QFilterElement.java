package com.syberel.cbb.alarm;

import java.util.List;

import lombok.Data;

/**
 * One alarm filter: field, operator and values, referred to by name in the expression.
 */
@Data
public class QFilterElement {
    private String name;
    private String field;
    private String operator;
    private List<String> values;
}
