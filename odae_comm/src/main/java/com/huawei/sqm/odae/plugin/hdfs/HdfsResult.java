package com.huawei.sqm.odae.plugin.hdfs;

import java.util.function.Supplier;

/**
 * What HdfsReader read, or nothing. Unlike Optional, the fallback may be of a super type of the
 * value (an empty Map for a ConcurrentHashMap), and the result is of the fallback's type.
 *
 * @param <T> value type
 */
public final class HdfsResult<T> {
    private final T value;

    HdfsResult(T value) {
        this.value = value;
    }

    public boolean isPresent() {
        return value != null;
    }

    @SuppressWarnings("unchecked")
    public <R> R orElse(R other) {
        return value == null ? other : (R) value;
    }

    @SuppressWarnings("unchecked")
    public <R> R orElseGet(Supplier<? extends R> other) {
        return value == null ? other.get() : (R) value;
    }
}
