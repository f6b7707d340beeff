package com.huawei.sqm.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

/**
 * JSON conversion with one shared Jackson mapper that ignores unknown properties.
 */
public final class JsonUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtil() {
    }

    /**
     * The shared mapper.
     *
     * @return mapper
     */
    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    /**
     * The JSON text of an object.
     *
     * @param obj object
     * @return JSON text ("null" for null)
     * @throws IllegalArgumentException when the object cannot be written
     */
    public static String toJson(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Cannot write JSON of " + obj.getClass().getName(), e);
        }
    }

    /**
     * The JSON text of an object (same as {@link #toJson(Object)}).
     *
     * @param obj object
     * @return JSON text
     */
    public static String toJsonString(Object obj) {
        return toJson(obj);
    }

    /**
     * Reads JSON text as a class.
     *
     * @param json JSON text
     * @param clazz class
     * @param <T> type
     * @return object, or null for null or empty text
     * @throws IllegalArgumentException when the text does not fit
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return read(json, MAPPER.getTypeFactory().constructType(clazz));
    }

    /**
     * Reads JSON text as a generic type.
     *
     * @param json JSON text
     * @param type type
     * @param <T> type
     * @return object, or null for null or empty text
     */
    public static <T> T fromJson(String json, TypeReference<T> type) {
        return read(json, MAPPER.getTypeFactory().constructType(type));
    }

    /**
     * Reads JSON text as a generic type written as a pattern of classes, for example
     * {@code fromJson(text, "{0}<{1},{2}>", Map.class, String.class, Long.class)}; "[L{n};" is an
     * array of class n.
     *
     * @param json JSON text
     * @param pattern type pattern
     * @param classes classes of the pattern
     * @param <T> type
     * @return object, or null for null or empty text
     */
    public static <T> T fromJson(String json, String pattern, Class<?>... classes) {
        return read(json, constructType(pattern, classes));
    }

    /**
     * Reads a JSON file as a generic type.
     *
     * @param file file
     * @param type type
     * @param <T> type
     * @return object
     * @throws IOException when the file cannot be read
     */
    public static <T> T fromFile(File file, TypeReference<T> type) throws IOException {
        return MAPPER.readValue(file, type);
    }

    /**
     * The type a class pattern stands for.
     *
     * @param pattern pattern with {n} for the class names
     * @param classes classes
     * @return type
     */
    public static JavaType constructType(String pattern, Class<?>... classes) {
        Object[] names = new Object[classes.length];
        for (int i = 0; i < classes.length; i++) {
            names[i] = classes[i].getName();
        }
        String canonical = MessageFormat.format(pattern.replace("'", "''"), names);
        return MAPPER.getTypeFactory().constructFromCanonical(canonical);
    }

    private static <T> T read(String json, JavaType type) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read JSON as " + type, e);
        }
    }
}
