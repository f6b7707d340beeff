/*
 * Lombok bean carrying a total count, iterator marker and Result list.
 */
package com.syberel.ifit.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Response {

    private static final int SIZE = 10;

    private long total;

    private String endItr;

    /**
     * SIZE sets initial capacity only, not a limit.
     */
    private List<Result> resultSet = new ArrayList<>(SIZE);
}
