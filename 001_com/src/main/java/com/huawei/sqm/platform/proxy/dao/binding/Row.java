package com.huawei.sqm.platform.proxy.dao.binding;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

/**
 * One row of a history data answer: the measured values (indicator to value) and the inventory
 * properties of the resource they belong to.
 */
@Data
public class Row {
    private String resId;

    private Map<String, String> inventory = new LinkedHashMap<>();

    private Map<String, Double> data = new LinkedHashMap<>();

    /**
     * Adds an inventory property.
     *
     * @param name property
     * @param value value
     */
    public void addInventory(String name, String value) {
        inventory.put(name, value);
    }
}
