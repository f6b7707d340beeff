package com.huawei.sqm.plugin.executor;

import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.util.List;

/**
 * Builds ids from ordered key values. The id is a hash of the values in their order, so the same
 * values give the same id in every run and on every executor.
 */
public final class IDGenerator {

    private IDGenerator() {
    }

    /**
     * Hashes the values in order (murmur3, 128 bits, first 64 kept) and returns the hash as an
     * unsigned decimal string.
     */
    public static String genId(List<Long> keyValues) {
        Hasher hasher = Hashing.murmur3_128().newHasher();
        keyValues.forEach(hasher::putLong);
        return Long.toUnsignedString(hasher.hash().asLong());
    }
}
