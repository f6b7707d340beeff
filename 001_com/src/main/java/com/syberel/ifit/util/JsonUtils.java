/*
 * Wraps one shared Jackson ObjectMapper to turn objects into JSON text and back, converting
 * Jackson's checked exceptions into IllegalArgumentException so callers need no try/catch.
 */
package com.syberel.ifit.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Locale;

public final class JsonUtils {
    /**
     * One mapper is reused by every call; ObjectMapper is thread-safe for reads and writes as long
     * as it is not reconfigured, and it never is here.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonUtils() {
    }

    public static String toJson(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException ex) {
            throw new IllegalArgumentException("Parse object to json error.", ex);
        }
    }

    public static <T> T fromJson(String jsonStr, Class<T> objClass) {
        try {
            return MAPPER.readValue(jsonStr, objClass);
        } catch (IOException ex) {
            // The message embeds the full input text and the target class, so large inputs produce
            // long messages.
            throw new IllegalArgumentException(
                    String.format("Parse json to object error, json: %s, expected class: %s.", jsonStr, objClass.toString()));
        }
    }

    public static <T> T fromJson(String jsonStr, TypeReference<T> typeRef) {
        try {
            return MAPPER.readValue(jsonStr, typeRef);
        } catch (IOException ex) {
            // Same handling as the Class overload, but it names the generic target type and
            // formats with a fixed English locale.
            throw new IllegalArgumentException(
                    String.format(Locale.ENGLISH, "Parse json to object error, json: %s, expected class: %s.",
                            jsonStr, typeRef.getType()));
        }
    }
}
