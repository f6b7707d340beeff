/*
 * Stand-in for the platform's id generator SDK (com.huawei.cloudsop.invidgenerator.sdk.IDGenerator): unique ids
 * from a counter seeded with the start time in microseconds, so ids stay unique across restarts.
 */
package com.huawei.cloudsop.invidgenerator.sdk;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class IDGenerator {
    private static final IDGenerator INSTANCE = new IDGenerator();

    private final AtomicLong next = new AtomicLong(TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis()));

    private IDGenerator() {
    }

    public static IDGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * A new id, never given before by this process (nor, at under a million ids a second, by an earlier one).
     *
     * @return the id as decimal text
     */
    public String createID() {
        return String.valueOf(next.incrementAndGet());
    }

    public long createLongID() {
        return next.incrementAndGet();
    }
}
