package com.huawei.sqm.platform.records;

import com.huawei.sqm.common.Page;

import java.util.Map;

/**
 * Fetches a page of records from a service of this system.
 */
public interface IRecordsFetcher {
    /**
     * One page of records.
     *
     * @param url REST path of the records
     * @param params further query parameters (may be null)
     * @param page page and conditions
     * @return the answer (a Page as JSON), or null when the service cannot be asked
     */
    String getRecords(String url, Map<String, String> params, Page page);
}
