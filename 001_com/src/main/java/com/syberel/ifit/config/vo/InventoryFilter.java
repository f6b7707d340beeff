/*
 * Lombok data holder for a list of filter expressions joined by an op string.
 */
package com.syberel.ifit.config.vo;

import java.util.List;

import lombok.Data;

@Data
public class InventoryFilter {
    private List<FilterExpression> filterExpressions;
    private String op;
}
