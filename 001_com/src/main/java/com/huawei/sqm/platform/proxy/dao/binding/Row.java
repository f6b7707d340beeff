package com.huawei.sqm.platform.proxy.dao.binding;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

/**
 * One row of a history data answer: the measured values and the inventory columns of the
 * resource they belong to.
 */
@Data
public class Row {
    private String resId;

    private Map<String, Object> inventory = new LinkedHashMap<>();

    private Map<String, Object> data = new LinkedHashMap<>();
}
