/*
 * Carries a message request as text fields only, timeout and headers included, with
 * Lombok-generated accessors, equals, hashCode and toString.
 */
package com.huawei.sqm.southapi.forward.model;

import lombok.Data;

/**
 * A message request.
 */
@Data
public class MessageRequest {
    private String method;

    private String protocol;

    private String url;

    private String nativeId;

    private String invokeMode;

    private String callbackPostUrl;

    private String format;

    private String timeout;

    private String headers;

    private String payload;
}
