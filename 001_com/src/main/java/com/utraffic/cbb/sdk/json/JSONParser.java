package com.utraffic.cbb.sdk.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Creates JSON mappers that ignore unknown properties.
 */
public final class JSONParser {
    private JSONParser() {
    }

    /**
     * a new mapper
     *
     * @return mapper
     */
    public static ObjectMapper create() {
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
}
