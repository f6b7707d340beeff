package com.utraffic.cbb.dataquery.history.req;

import lombok.Data;

/**
 * One condition of a history query filter.
 */
@Data
public class Expression {
    private String id;
    private String name;
    private String operator;
    private String value;
}
