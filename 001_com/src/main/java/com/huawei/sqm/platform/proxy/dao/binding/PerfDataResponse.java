package com.huawei.sqm.platform.proxy.dao.binding;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A history data answer: rows grouped by time, and the number of rows.
 */
@Data
public class PerfDataResponse {
    private long total;

    private List<Result> resultSet = new ArrayList<>();
}
