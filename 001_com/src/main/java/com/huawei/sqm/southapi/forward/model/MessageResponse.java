/*
 * Pairs a response body text with its integer response code.
 */
package com.huawei.sqm.southapi.forward.model;

import lombok.Data;

/**
 * A message response.
 */
@Data
public class MessageResponse {
    private String response;

    private int responseCode;
}
