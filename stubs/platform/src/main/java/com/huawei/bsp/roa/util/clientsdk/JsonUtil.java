/*
 * Stand-in for the platform REST client SDK's JSON helper (com.huawei.bsp.roa.util.clientsdk.JsonUtil): hands out
 * the shared Jackson ObjectMapper that callers read REST answers with (properties the target class lacks are skipped).
 */
package com.huawei.bsp.roa.util.clientsdk;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class JsonUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtil() {
    }

    /**
     * The shared mapper.
     *
     * @return the mapper
     */
    public static ObjectMapper getMapper() {
        return MAPPER;
    }
}
