/*
 * Describes one request to send: URL, HTTP method, payload, and XML or JSON format. Jackson writes
 * the lower-case format constants by name, as xml and json.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class DCTestCaseMessage {
    private FormatEnum format;
    private MethodEnum method;
    private PayloadItem payload;
    private String url;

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
