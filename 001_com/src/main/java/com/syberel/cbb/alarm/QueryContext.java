package com.syberel.cbb.alarm;

import java.util.List;

import lombok.Data;

/**
 * Alarm query context: filters joined by an expression over their names.
 */
@Data
public class QueryContext {
    private String expression;
    private List<QFilterElement> filters;
}
