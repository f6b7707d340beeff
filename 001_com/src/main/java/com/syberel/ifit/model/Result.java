/*
 * Lombok bean pairing a time value with RowUtil rows.
 */
package com.syberel.ifit.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Result {

    private static final int SIZE = 10;

    private long time;

    /**
     * Capacity 10 does not limit the row count.
     */
    private List<RowUtil> rows = new ArrayList<>(SIZE);
}
