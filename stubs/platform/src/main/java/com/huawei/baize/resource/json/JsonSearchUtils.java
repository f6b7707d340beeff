/*
 * Stand-in for the baize JSON search (com.huawei.baize.resource.json.JsonSearchUtils): finds the first value of a
 * key anywhere in a JSON document.
 */
package com.huawei.baize.resource.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.baize.resource.exception.BaizeResourceException;

public final class JsonSearchUtils {
    private JsonSearchUtils() {
    }

    /**
     * The value of the first field of that name, depth first; a text value as it is, anything else as JSON.
     *
     * @param json the document
     * @param key the field name
     * @return the value, or null when no field has that name
     * @throws BaizeResourceException when the document is not JSON
     */
    public static String getJsonStringByKey(String json, String key) throws BaizeResourceException {
        JsonNode root;
        try {
            root = JsonUtils.MAPPER.readTree(json);
        } catch (JsonProcessingException e) {
            throw new BaizeResourceException("not json", e);
        }
        JsonNode found = root == null ? null : root.findValue(key);
        if (found == null || found.isNull()) {
            return null;
        }
        return found.isValueNode() ? found.asText() : found.toString();
    }
}
