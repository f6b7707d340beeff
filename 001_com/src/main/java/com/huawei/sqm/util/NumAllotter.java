package com.huawei.sqm.util;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Allots numbers from 1 up, per owner (a device, for example): the lowest number the owner does
 * not use yet.
 */
public class NumAllotter {
    private static final String DEFAULT_GROUP = "";

    private final Map<String, BitSet> used = new HashMap<>();

    /**
     * The next free number of an owner, now marked used.
     *
     * @param owner owner
     * @return number from 1
     */
    public synchronized int getNextNum(String owner) {
        BitSet bits = used.computeIfAbsent(key(owner, DEFAULT_GROUP), k -> new BitSet());
        int found = bits.nextClearBit(1);
        bits.set(found);
        return found;
    }

    /**
     * The next free number of an owner within a rule of ranges, now marked used. The rule lists
     * ranges "from-to" separated by commas (ASCII or fullwidth); each range is searched from its
     * first number towards its second, so "128-1" counts down from 128. Numbers are shared with
     * {@link #getNextNum(String)} for the same owner.
     *
     * @param owner owner
     * @param rule ranges
     * @return number, or 0 when every number of the ranges is used or the rule has no range
     */
    public synchronized int getNextNum(String owner, String rule) {
        if (rule == null || rule.trim().isEmpty()) {
            return getNextNum(owner);
        }
        BitSet bits = used.computeIfAbsent(key(owner, DEFAULT_GROUP), k -> new BitSet());
        for (String range : rule.split("[,\uff0c]")) {
            String[] ends = range.trim().split("\\s*-\\s*");
            if (ends.length != 2) {
                continue;
            }
            long from = Long.parseLong(ends[0].trim());
            long to = Long.parseLong(ends[1].trim());
            int lo = (int) Math.max(1L, Math.min(Math.min(from, to), Integer.MAX_VALUE));
            int hi = (int) Math.min(Math.max(from, to), Integer.MAX_VALUE);
            int found;
            if (from <= to) {
                found = bits.nextClearBit(lo);
                found = found > hi || found < 0 ? -1 : found;
            } else {
                found = bits.previousClearBit(hi);
                found = found < lo ? -1 : found;
            }
            if (found > 0) {
                bits.set(found);
                return found;
            }
        }
        return 0;
    }

    /**
     * Marks a number of an owner used (one allotted before, for example read back at start).
     *
     * @param owner owner
     * @param num number
     */
    public synchronized void setUsedNum(String owner, int num) {
        if (num > 0) {
            used.computeIfAbsent(key(owner, DEFAULT_GROUP), k -> new BitSet()).set(num);
        }
    }

    /**
     * Frees a number of an owner.
     *
     * @param owner owner
     * @param num number
     */
    public synchronized void releaseNum(String owner, int num) {
        BitSet bits = used.get(key(owner, DEFAULT_GROUP));
        if (bits != null && num > 0) {
            bits.clear(num);
        }
    }

    private static String key(String owner, String group) {
        return group + "\u0000" + owner;
    }
}
