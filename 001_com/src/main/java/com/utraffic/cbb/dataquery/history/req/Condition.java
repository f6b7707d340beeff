package com.utraffic.cbb.dataquery.history.req;

import java.util.List;

import lombok.Data;

/**
 * Condition of a history query filter: expressions joined by a criteria over their ids.
 */
@Data
public class Condition {
    private String id;
    private String criteria;
    private List<Expression> condList;
    private Condition invFilter;
}
