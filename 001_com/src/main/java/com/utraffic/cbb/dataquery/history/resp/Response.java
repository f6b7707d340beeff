package com.utraffic.cbb.dataquery.history.resp;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Answer of a history query: one result per time point.
 */
@Data
public class Response {
    private List<Result> resultSet;

    /**
     * adds a time point result
     *
     * @param result result
     */
    public void addResult(Result result) {
        if (resultSet == null) {
            resultSet = new ArrayList<>();
        }
        resultSet.add(result);
    }
}
