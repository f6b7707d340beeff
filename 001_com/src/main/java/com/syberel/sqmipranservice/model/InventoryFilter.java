/*
 * Combines its filter expressions under a single operator, AND or OR.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class InventoryFilter {
    private List<FilterExpression> filterExpressions;
    private OpEnum op;

    public enum OpEnum {
        AND,
        OR;
    }
}
