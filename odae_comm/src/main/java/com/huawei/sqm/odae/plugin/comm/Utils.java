/*
 * Wraps one shared Jackson ObjectMapper to read JSON from strings or streams into classes or
 * generic types, write JSON, and convert between beans, maps and engine records. Most methods
 * rethrow Jackson failures as IllegalArgumentException naming the target type, while writeJson
 * passes its IOException on. Two small helpers turn values and counts into 0/1 flags.
 */
package com.huawei.sqm.odae.plugin.comm;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON and indicator helpers shared by the plugins.
 */
public final class Utils {
    /**
     * Unknown JSON properties are ignored, so input carrying extra fields still binds. The mapper
     * is configured once here and shared by every method.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * An anonymous subclass keeps the Map<String, Object> type arguments at runtime for
     * convertValue.
     */
    private static final TypeReference<Map<String, Object>> MAP_TYPE = new TypeReference<Map<String, Object>>() {
    };

    private Utils() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return MAPPER.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            // The checked Jackson exception is wrapped in an unchecked one, so callers need no
            // throws clause.
            throw new IllegalArgumentException("bad json for " + clazz.getSimpleName(), e);
        }
    }

    public static <T> T fromJson(String json, TypeReference<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("bad json for " + type.getType(), e);
        }
    }

    public static <T> T fromJson(InputStream inputStream, Class<T> clazz) {
        try {
            // The stream variants catch IOException, which covers read failures as well as bad
            // JSON.
            return MAPPER.readValue(inputStream, clazz);
        } catch (IOException e) {
            throw new IllegalArgumentException("bad json for " + clazz.getSimpleName(), e);
        }
    }

    public static <T> T fromJson(InputStream inputStream, TypeReference<T> type) {
        try {
            return MAPPER.readValue(inputStream, type);
        } catch (IOException e) {
            throw new IllegalArgumentException("bad json for " + type.getType(), e);
        }
    }

    public static String toJson(Object object) {
        try {
            // Unlike writeJson, a write failure here surfaces as an unchecked
            // IllegalArgumentException.
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("can not write json", e);
        }
    }

    public static void writeJson(OutputStream outputStream, Object object) throws IOException {
        MAPPER.writeValue(outputStream, object);
    }

    /**
     * The bean's JSON properties as a map.
     */
    public static Map<String, Object> toMap(Object object) {
        // The conversion goes through Jackson's view of the bean, so JSON property names and
        // annotations decide the map keys.
        return MAPPER.convertValue(object, MAP_TYPE);
    }

    /**
     * A bean filled from the record's fields, matched by JSON property name.
     */
    public static <T> T fromStructuredRecord(StructuredRecord record, Class<T> clazz) {
        // Every schema field is copied, null values included, keyed by field name. Names with no
        // matching bean property are skipped thanks to the mapper setting.
        Map<String, Object> values = new HashMap<>();
        for (SchemaField field : record.getSchema()) {
            values.put(field.getName(), record.get(field.getName()));
        }
        return MAPPER.convertValue(values, clazz);
    }

    /**
     * 1 when the value reaches the threshold, 0 when it does not or either is missing.
     */
    public static int getOverThresholdNum(Double value, Double threshold) {
        // The null checks come before unboxing, so a missing value never throws. Examples: 90.0
        // against 80.0 gives 1, 80.0 against 80.0 gives 1 because the bound is inclusive, and null
        // gives 0.
        return value != null && threshold != null && value >= threshold ? 1 : 0;
    }

    /**
     * Turns a count into a flag: 3 gives 1, while 0 or any negative count gives 0.
     */
    public static int returnOneIfGreaterThanZero(int num) {
        return num > 0 ? 1 : 0;
    }
}
