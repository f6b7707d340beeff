/*
 * A request message for a test case: URL, HTTP method, payload text in XML or JSON format, and a
 * map of string values.
 */
package com.syberel.sqmipranservice.model;

import java.util.Map;

import lombok.Data;

@Data
public class TestCaseMessage {
    private FormatEnum format;
    private MethodEnum method;
    private String payload;
    private String url;
    private Map<String, String> values;

    /**
     * These constants keep lower-case names, so xml and json appear as they stand.
     */
    public enum FormatEnum {
        xml,
        json;
    }

    public enum MethodEnum {
        GET,
        POST,
        PUT,
        DELETE;
    }
}
