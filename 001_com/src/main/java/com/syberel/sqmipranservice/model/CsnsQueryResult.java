/*
 * Serial numbers from a query, plus a flag set when the result size was exceeded.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class CsnsQueryResult {
    private List<Integer> csns;
    private Boolean sizeExceeded;
}
