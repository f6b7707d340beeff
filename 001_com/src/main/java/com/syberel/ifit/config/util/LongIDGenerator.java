/*
 * Builds 64-bit ids from three fields: milliseconds since EPOCH shifted left 17 bits, a fixed
 * 5-bit worker id in bits 12 to 16, and a 12-bit sequence that counts ids within one millisecond.
 * The timestamp and sequence are static state, read and changed only inside the LOCK_OBJECT block.
 * Within one millisecond, ids therefore get different sequence numbers, and the timestamp part
 * never decreases between calls.
 */
package com.syberel.ifit.config.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.Locale;

/**
 * LongIDGenerator
 *
 */
public final class LongIDGenerator {

    /**
     * Num of bits for worker id.
     */
    private static final long WORKER_ID_BITS = 5L;

    /**
     * Num of bits for sequence.
     */
    private static final long SEQUENCE_BITS = 12L;

    /**
     * LeftShift of worker id;
     */
    private static final long WORKER_ID_LEFT_SHIFT_BITS = SEQUENCE_BITS;

    /**
     * LeftShift of timestamp;
     */
    private static final long TIMESTAMP_LEFT_SHIFT_BITS = WORKER_ID_BITS + WORKER_ID_LEFT_SHIFT_BITS;

    /**
     * Max value of sequence.
     */
    private static final long SEQUENCE_MASK = (1 << SEQUENCE_BITS) - 1;

    /**
     * Start timestamp.
     */
    private static final long EPOCH = 1483200000000L;

    /**
     * 1 masked to 5 bits, so the worker field always holds 1.
     */
    private static final long WORKER_ID = 0x01 & ((1 << WORKER_ID_BITS) - 1);

    private static long sequence = 0x00;

    private static long lastTimestamp = -1L;

    private static final Object LOCK_OBJECT = new Object();

    private LongIDGenerator() {
    }

    /**
     * Generate a Long type id.
     *
     * @return the long id
     */
    public static long nextId() throws ServiceException {
        long timestamp;
        long tmpSequence;

        synchronized (LOCK_OBJECT) {
            timestamp = SystemClock.now();
            // The first id in a new millisecond starts the sequence again at 0.
            if (timestamp > lastTimestamp) {
                sequence = 0;
            } else if (lastTimestamp == timestamp) {
                // Same millisecond: the sequence advances and wraps to 0 after 4095, so the 4097th
                // id in one millisecond waits for the next one.
                sequence = (sequence + 1) & SEQUENCE_MASK;
                if (0 == (sequence & SEQUENCE_MASK)) { // exhausted seq
                    timestamp = waitUntilNextMillis(lastTimestamp);
                }
            } else {
                // If the clock reads earlier than the last issued timestamp, no id is produced and
                // the message reports the difference.
                throw new ServiceException(String.format(Locale.ENGLISH,
                        "Clock moved backwards.  Refusing to generate id for %d milliseconds",
                        lastTimestamp - timestamp));
            }

            lastTimestamp = timestamp;
            tmpSequence = sequence;
        }

        // Example: timestamp EPOCH+1 with sequence 3 gives (1<<17) | (1<<12) | 3 = 135171.
        return (((timestamp - EPOCH) << TIMESTAMP_LEFT_SHIFT_BITS) | (WORKER_ID << WORKER_ID_LEFT_SHIFT_BITS)
                | tmpSequence);
    }

    /**
     * Spins without sleeping until SystemClock.now() returns a value past lastTime, while still
     * holding the caller's lock.
     */
    private static long waitUntilNextMillis(long lastTime) {
        long timestamp = SystemClock.now();
        while (timestamp <= lastTime) {
            timestamp = SystemClock.now();
        }
        return timestamp;
    }
}
