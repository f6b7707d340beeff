/*
 * Mutable counters for allocating OAM identifiers: a String-keyed map of maximum MD custom ids, a
 * String-keyed map of per-MD maximum MA custom ids, and a global MEP id. The maps are final and
 * returned directly, so callers update them in place.
 */
package com.syberel.y1731.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OamIndexParam {
    private final ConcurrentHashMap<String, Long> devUuid2MaxOamMdCustomId = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Map<Long, Long>> devUuid2MaxOamMaCustomId = new ConcurrentHashMap<>();

    /**
     * Starts at 5000 and rises by one per incrementMepId call, e.g. two calls give 5002;
     * setGolobalMepId can reset it.
     */
    private int golobalMepId = 5000;

    public void incrementMepId() {
        golobalMepId++;
    }

    public ConcurrentHashMap<String, Long> getDevUuid2MaxOamMdCustomId() {
        return devUuid2MaxOamMdCustomId;
    }

    public ConcurrentHashMap<String, Map<Long, Long>> getDevUuid2MaxOamMaCustomId() {
        return devUuid2MaxOamMaCustomId;
    }

    public int getGolobalMepId() {
        return golobalMepId;
    }

    public void setGolobalMepId(int golobalMepId) {
        this.golobalMepId = golobalMepId;
    }
}
