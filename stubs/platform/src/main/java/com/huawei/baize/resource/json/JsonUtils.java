/*
 * Stand-in for the baize JSON file reader (com.huawei.baize.resource.json.JsonUtils): reads a JSON array file into
 * objects with Jackson (unknown properties are skipped).
 */
package com.huawei.baize.resource.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.huawei.baize.resource.exception.BaizeResourceException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public final class JsonUtils {
    static final ObjectMapper MAPPER = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true)
        .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private JsonUtils() {
    }

    /**
     * Reads a file holding a JSON array.
     *
     * @param file the file
     * @param type the class of the elements
     * @param <T> the element type
     * @return the elements
     * @throws BaizeResourceException when the file is not such JSON
     * @throws IOException when the file cannot be read
     */
    public static <T> List<T> loadArray(Path file, Class<T> type) throws BaizeResourceException, IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return MAPPER.readValue(in, MAPPER.getTypeFactory().constructCollectionType(List.class, type));
        } catch (JsonProcessingException e) {
            throw new BaizeResourceException("not a json array of " + type.getSimpleName() + ": " + file, e);
        }
    }
}
