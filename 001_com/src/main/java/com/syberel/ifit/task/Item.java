package com.syberel.ifit.task;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * An entry of a delay queue: the data leaves the queue once its delay has run out.
 *
 * @param <T> data type
 */
public class Item<T> implements Delayed {
    private final long expireAtNanos;

    private final T data;

    /**
     * an item that expires after the given delay
     *
     * @param expireTime delay in seconds from now
     * @param data data
     */
    public Item(long expireTime, T data) {
        this.expireAtNanos = System.nanoTime() + TimeUnit.SECONDS.toNanos(expireTime);
        this.data = data;
    }

    public T getData() {
        return data;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(expireAtNanos - System.nanoTime(), TimeUnit.NANOSECONDS);
    }

    @Override
    public int compareTo(Delayed other) {
        return Long.compare(getDelay(TimeUnit.NANOSECONDS), other.getDelay(TimeUnit.NANOSECONDS));
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
