package com.huawei.sqm.platform.proxy.dao.binding;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

/**
 * An inventory data answer: 0 or an error code, the rows (as text) by their uuid, and the number
 * of rows matching the query.
 */
@Data
public class PerfInventoryResponse {
    private int errorCode;

    private String errorMsg;

    private int totalRecords;

    private int currentBatchCount;

    private Map<String, Map<String, String>> data = new LinkedHashMap<>();
}
