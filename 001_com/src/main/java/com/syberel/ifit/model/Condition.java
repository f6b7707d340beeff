/*
 * Bean holding a criteria string and a list of expressions that starts empty; Lombok adds the
 * accessors.
 */
package com.syberel.ifit.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Condition {
    private static final int SIZE = 10;
    private String criteria;
    private List<Expression> condList = new ArrayList<>(SIZE);
}
