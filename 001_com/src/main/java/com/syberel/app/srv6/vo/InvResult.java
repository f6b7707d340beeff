package com.syberel.app.srv6.vo;

import java.util.Map;

import lombok.Data;

/**
 * Inventory query result: rows keyed by resource id.
 */
@Data
public class InvResult {
    private Map<String, Map<String, String>> data;
}
