/*
 * Pairs a network element's overall configuration status with per-item statuses; the map starts
 * empty except through the all-arguments constructor, which stores whatever map it is given.
 */
package com.syberel.ifit.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.HashMap;
import java.util.Map;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class NeConfigItemModel {
    /**
     * 网元的UUID
     */
    private String neUUID = null;
    private String configStatus = null;
    private Map<String, String> configItem2StatusMap = new HashMap<>();
}
