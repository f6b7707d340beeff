/*
 * One configuration item: an ID and its string parameters keyed by name.
 */
package com.syberel.sqmipranservice.model;

import java.util.Map;

import lombok.Data;

@Data
public class ConfigItem {
    private String id;
    private Map<String, String> itemParams;
}
