/*
 * Fetches one page of records with a GET through RestSender, sending the caller's parameters plus
 * the page under the key "page". A ServiceException is logged and answered as null, so callers
 * must check for null.
 */
package com.huawei.sqm.platform.records;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.Page;
import com.syberel.cbb.common.api.RestSender;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Fetches records with a GET through the REST client, the page given as the query parameter
 * "page" (JSON).
 */
@Component
public class RestRecordsFetcher implements IRecordsFetcher {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestRecordsFetcher.class);

    @Override
    public String getRecords(String url, Map<String, String> params, Page page) {
        Map<String, Object> query = new HashMap<>();
        if (params != null) {
            query.putAll(params);
        }
        // Put after the caller's parameters, so a "page" entry in params is replaced by the page
        // object.
        query.put("page", page);
        try {
            return RestSender.get(url, query);
        } catch (ServiceException e) {
            LOGGER.error("Records of {} cannot be fetched: {}", url, e.getMessage());
            return null;
        }
    }
}
