package com.huawei.sqm.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Values of the current thread (the request context, the user, ...), by key.
 */
public enum ThreadLocalHolder {
    INSTANCE;

    private final ThreadLocal<Map<String, Object>> values = ThreadLocal.withInitial(HashMap::new);

    /**
     * Sets a value of the current thread.
     *
     * @param key key
     * @param value value
     */
    public void put(String key, Object value) {
        values.get().put(key, value);
    }

    /**
     * A value of the current thread.
     *
     * @param key key
     * @param <T> expected type
     * @return value or null
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) values.get().get(key);
    }

    /**
     * Removes a value of the current thread.
     *
     * @param key key
     */
    public void remove(String key) {
        Map<String, Object> map = values.get();
        map.remove(key);
        if (map.isEmpty()) {
            values.remove();
        }
    }
}
