/*
 * Stand-in for the baize JSON writer (com.huawei.baize.resource.json.JsonParseUtils): writes JSON with Jackson.
 */
package com.huawei.baize.resource.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.huawei.baize.resource.exception.BaizeResourceException;

public final class JsonParseUtils {
    private JsonParseUtils() {
    }

    public static String toJsonString(Object object) throws BaizeResourceException {
        try {
            return JsonUtils.MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new BaizeResourceException("cannot write json", e);
        }
    }
}
