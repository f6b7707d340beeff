package com.utraffic.cbb.dataquery.history.resp;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * One resource row of a history query answer.
 */
@Data
public class Row {
    private String resId;
    private Map<String, String> inventory;
    private Map<String, Double> data;

    /**
     * sets one inventory property of the row, creating the inventory map when there is none
     *
     * @param key property id
     * @param value value
     */
    public void addInventory(String key, String value) {
        if (inventory == null) {
            inventory = new HashMap<>();
        }
        inventory.put(key, value);
    }
}
