package com.huawei.sqm.platform.proxy.dao.binding;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The rows of a history data answer that share one time.
 */
@Data
public class Result {
    private long time;

    private List<Row> rows = new ArrayList<>();
}
