package com.utraffic.cbb.dataquery.history.resp;

import java.util.List;

import lombok.Data;

/**
 * Rows of one time point of a history query answer.
 */
@Data
public class Result {
    private long time;
    private List<Row> rows;
}
