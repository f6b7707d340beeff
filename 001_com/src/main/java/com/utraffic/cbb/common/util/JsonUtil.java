package com.utraffic.cbb.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * JSON conversion helpers on one shared Jackson mapper.
 * <p>
 * The generic forms take a pattern such as {@code "{0}<{1},{2}<{3}>>"} whose placeholders are filled, in order, with
 * the given classes, so {@code fromJson(json, "{0}<{1},{2}>", Map.class, String.class, Long.class)} reads a
 * {@code Map<String, Long>}.
 */
public final class JsonUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true)
        .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private JsonUtil() {
    }

    /**
     * the shared mapper
     *
     * @return ObjectMapper
     */
    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    /**
     * object to json; a String is returned as it is
     *
     * @param obj object
     * @return json, "null" for null
     */
    public static String toJson(Object obj) {
        if (obj instanceof String) {
            return (String) obj;
        }
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("object can not be written as json: " + e.getOriginalMessage(), e);
        }
    }

    /**
     * object to json, written as the generic type given as pattern and classes (so type information the declared
     * element type carries is written too)
     *
     * @param obj object
     * @param pattern pattern such as "{0}<{1}>"
     * @param classes the classes that fill the placeholders, in order
     * @return json
     */
    public static String toJson(Object obj, String pattern, Class<?>... classes) {
        JavaType type = MAPPER.getTypeFactory().constructFromCanonical(constructJavaTypeCannoical(pattern, classes));
        try {
            return MAPPER.writerFor(type).writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("object can not be written as json: " + e.getOriginalMessage(), e);
        }
    }

    /**
     * json to object
     *
     * @param json json
     * @param clazz target class
     * @param <T> type
     * @return object, null for an empty json
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        if (clazz == String.class) {
            return clazz.cast(json);
        }
        return read(json, MAPPER.getTypeFactory().constructType(clazz));
    }

    /**
     * json to object
     *
     * @param json json
     * @param typeReference target type
     * @param <T> type
     * @return object, null for an empty json
     */
    public static <T> T fromJson(String json, TypeReference<T> typeReference) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        return read(json, MAPPER.getTypeFactory().constructType(typeReference));
    }

    /**
     * json to object
     *
     * @param json json
     * @param type target type
     * @param <T> type
     * @return object, null for an empty json
     */
    public static <T> T fromJson(String json, Type type) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        return read(json, MAPPER.getTypeFactory().constructType(type));
    }

    /**
     * json to object
     *
     * @param json json
     * @param javaType target type
     * @param <T> type
     * @return object, null for an empty json
     */
    public static <T> T fromJson(String json, JavaType javaType) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        return read(json, javaType);
    }

    /**
     * json to a generic object, the type given as pattern and classes
     *
     * @param json json
     * @param pattern pattern such as "{0}<{1},{2}>"
     * @param classes the classes that fill the placeholders, in order
     * @param <T> type
     * @return object, null for an empty json
     */
    public static <T> T fromJson(String json, String pattern, Class<?>... classes) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        JavaType type = MAPPER.getTypeFactory().constructFromCanonical(constructJavaTypeCannoical(pattern, classes));
        return read(json, type);
    }

    /**
     * json to a list
     *
     * @param json json array
     * @param clazz element class
     * @param <T> element type
     * @return list, null for an empty json
     */
    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        return read(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
    }

    /**
     * json file to object
     *
     * @param file file
     * @param clazz target class
     * @param <T> type
     * @return object
     */
    public static <T> T fromFile(File file, Class<T> clazz) {
        try {
            return MAPPER.readValue(file, clazz);
        } catch (IOException e) {
            throw new UncheckedIOException("json file can not be read: " + file, e);
        }
    }

    /**
     * json file to object
     *
     * @param file file
     * @param typeReference target type
     * @param <T> type
     * @return object
     */
    public static <T> T fromFile(File file, TypeReference<T> typeReference) {
        try {
            return MAPPER.readValue(file, typeReference);
        } catch (IOException e) {
            throw new UncheckedIOException("json file can not be read: " + file, e);
        }
    }

    /**
     * json from a reader to object
     *
     * @param reader reader
     * @param clazz target class
     * @param <T> type
     * @return object
     * @throws IOException read or parse failure
     */
    public static <T> T fromReader(Reader reader, Class<T> clazz) throws IOException {
        return MAPPER.readValue(reader, clazz);
    }

    /**
     * canonical text of a generic type given as pattern and classes, e.g. "{0}<{1}<{2}>>" with List, Map... gives
     * "java.util.List<java.util.Map...>"; a text without placeholders is returned as it is (spaces removed)
     *
     * @param pattern pattern
     * @param classes the classes that fill the placeholders, in order
     * @return canonical type text
     */
    public static String constructJavaTypeCannoical(String pattern, Class<?>... classes) {
        Object[] names = new Object[classes.length];
        for (int i = 0; i < classes.length; i++) {
            names[i] = classes[i].isArray() ? MAPPER.getTypeFactory().constructType(classes[i]).toCanonical()
                : classes[i].getName();
        }
        return MessageFormat.format(pattern.replace("'", "''"), names).replace(" ", "");
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(String json, JavaType javaType) {
        try {
            return (T) MAPPER.readValue(json, javaType);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("json can not be read as " + javaType + ": " + e.getOriginalMessage(),
                e);
        }
    }
}
