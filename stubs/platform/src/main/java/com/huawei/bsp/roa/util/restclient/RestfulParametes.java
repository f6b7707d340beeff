/*
 * Stand-in for the platform REST client's request parameters (com.huawei.bsp.roa.util.restclient.RestfulParametes):
 * query parameters, headers and the raw body of one call.
 */
package com.huawei.bsp.roa.util.restclient;

import java.util.LinkedHashMap;
import java.util.Map;

public class RestfulParametes {
    private Map<String, String> paramMap = new LinkedHashMap<>();

    private Map<String, String> headerMap = new LinkedHashMap<>();

    private String rawData;

    /**
     * Adds a query parameter.
     *
     * @param key the name
     * @param value the value
     * @return the previous value
     */
    public String put(String key, String value) {
        return paramMap.put(key, value);
    }

    public String get(String key) {
        return paramMap.get(key);
    }

    /**
     * Adds a header.
     *
     * @param key the name
     * @param value the value
     * @return the previous value
     */
    public String putHttpContextHeader(String key, String value) {
        return headerMap.put(key, value);
    }

    public String getHttpContextHeader(String key) {
        return headerMap.get(key);
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, String> paramMap) {
        this.paramMap = paramMap == null ? new LinkedHashMap<>() : paramMap;
    }

    public Map<String, String> getHeaderMap() {
        return headerMap;
    }

    public void setHeaderMap(Map<String, String> headerMap) {
        this.headerMap = headerMap == null ? new LinkedHashMap<>() : headerMap;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    @Override
    public String toString() {
        return "RestfulParametes [paramMap=" + paramMap + ", headerMap=" + headerMap + ", rawData=" + rawData + "]";
    }
}
