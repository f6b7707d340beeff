/*
 * Carries inventory data for a response in five mutable containers. Four are maps from a string
 * key to a row of named values: current, added, deleted and modified entries. The fifth is a list
 * of relation rows. Every field starts as an empty collection, so getters return non-null unless a
 * setter was given null. Getters hand out the live collections, which callers can fill in place,
 * and setters replace them by reference.
 */
package com.syberel.app.vll.perfport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvDataResponse {
    private Map<String, Map<String, Object>> invdata = new HashMap<>();
    private Map<String, Map<String, Object>> invAddedData = new HashMap<>();
    private Map<String, Map<String, Object>> invDeletedData = new HashMap<>();
    private Map<String, Map<String, Object>> invModifyData = new HashMap<>();
    /**
     * Relation rows are a list rather than a keyed map, so they keep insertion order and may
     * repeat.
     */
    private List<Map<String, Object>> relData = new ArrayList<>();

    public Map<String, Map<String, Object>> getInvdata() {
        return invdata;
    }

    public Map<String, Map<String, Object>> getInvAddedData() {
        return invAddedData;
    }

    public Map<String, Map<String, Object>> getInvDeletedData() {
        return invDeletedData;
    }

    public Map<String, Map<String, Object>> getInvModifyData() {
        return invModifyData;
    }

    public List<Map<String, Object>> getRelData() {
        return relData;
    }

    public void setInvdata(Map<String, Map<String, Object>> invdata) {
        this.invdata = invdata;
    }

    public void setInvAddedData(Map<String, Map<String, Object>> invAddedData) {
        this.invAddedData = invAddedData;
    }

    public void setInvDeletedData(Map<String, Map<String, Object>> invDeletedData) {
        this.invDeletedData = invDeletedData;
    }

    public void setInvModifyData(Map<String, Map<String, Object>> invModifyData) {
        this.invModifyData = invModifyData;
    }

    public void setRelData(List<Map<String, Object>> relData) {
        this.relData = relData;
    }
}
