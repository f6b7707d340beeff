/*
 * Carries a URL, format, method, payload string and a string map of values.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import java.util.Map;

import lombok.Data;

@Data
public class InnerMsg {
    private String url;

    private String format;

    private String method;

    private String payload;

    private Map<String, String> values;
}
