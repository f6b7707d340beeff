/*
 * Jackson-bound row splitting descriptive string fields from numeric values. For example,
 * {"inventory":{"a":"b"},"data":{"x":1.5}} yields inventory a=b and data x=1.5.
 */
package com.syberel.ifit.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewModelRow {

    @JsonProperty("inventory")
    private Map<String, String> inventory = new HashMap<>();
    @JsonProperty("data")
    private Map<String, Double> data = new HashMap<>();

    /**
     * Returns the live map, so changes made by callers alter this row.
     */
    public Map<String, String> getInventory() {
        return inventory;
    }

    public Map<String, Double> getData() {
        return data;
    }

    @JsonProperty("inventory")
    public void setInventory(Map<String, String> inventory) {
        this.inventory = inventory;
    }

    @JsonProperty("data")
    public void setData(Map<String, Double> data) {
        this.data = data;
    }
}
