// Stands for the analytics engine's plugin API: one record of a stream or batch, the values of its
// schema's fields kept as given.
package com.huawei.cloudsop.odaehelper.plugin.schema;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StructuredRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final SchemaField[] schema;

    private final LinkedHashMap<String, Object> values;

    private StructuredRecord(SchemaField[] schema, LinkedHashMap<String, Object> values) {
        this.schema = schema;
        this.values = values;
    }

    /**
     * A record holding, for each field of the schema, the value the map gives for its name.
     */
    public static StructuredRecord create(SchemaField[] schema, Map<String, Object> data) {
        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        for (SchemaField field : schema) {
            values.put(field.getName(), data.get(field.getName()));
        }
        return new StructuredRecord(Arrays.copyOf(schema, schema.length), values);
    }

    public SchemaField[] getSchema() {
        return Arrays.copyOf(schema, schema.length);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String name) {
        return (T) values.get(name);
    }

    public Integer getInt(String name) {
        Object value = values.get(name);
        if (value == null) {
            return null;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
    }

    public Long getLong(String name) {
        Object value = values.get(name);
        if (value == null) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    /**
     * The values as a JSON object, keyed by field name.
     */
    public String toJSON() {
        try {
            return MAPPER.writeValueAsString(values);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    public Map<String, Object> asMap() {
        return Collections.unmodifiableMap(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
