/*
 * Carries a composed VPN id together with lists of filter and sort policies, each policy a
 * string-keyed map. The constructor starts both lists empty and mutable, so callers can add
 * policies to the returned lists directly. The setters replace a list outright, null included.
 */
package com.huawei.sqm.srv.ipran.collector.leasedlinemodel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CpmFilter {

    private String composedVPNId;
    private List<Map<String, Object>> filterPolicies;
    private List<Map<String, Object>> sortPolicies;

    public CpmFilter(String composedVPNId) {
        this.composedVPNId = composedVPNId;
        this.sortPolicies = new ArrayList<>();
        this.filterPolicies = new ArrayList<>();
    }

    public String getComposedVPNId() {
        return composedVPNId;
    }

    public List<Map<String, Object>> getFilterPolicies() {
        return filterPolicies;
    }

    public List<Map<String, Object>> getSortPolicies() {
        return sortPolicies;
    }

    public void setComposedVPNId(String composedVPNId) {
        this.composedVPNId = composedVPNId;
    }

    public void setFilterPolicies(List<Map<String, Object>> filterPolicies) {
        this.filterPolicies = filterPolicies;
    }

    public void setSortPolicies(List<Map<String, Object>> sortPolicies) {
        this.sortPolicies = sortPolicies;
    }
}
