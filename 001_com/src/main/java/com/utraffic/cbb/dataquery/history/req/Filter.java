package com.utraffic.cbb.dataquery.history.req;

import lombok.Data;

/**
 * Filter of a history query.
 */
@Data
public class Filter {
    private Condition invFilter;
    private String operator;
}
