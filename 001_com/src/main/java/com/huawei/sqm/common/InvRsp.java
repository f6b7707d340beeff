/*
 * Holds one inventory reply: row maps in data and objList, a row count, a marker and a truncated
 * flag.
 */
package com.huawei.sqm.common;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * An inventory answer.
 */
@Data
public class InvRsp {
    private List<Map<String, Object>> data;

    private String marker;

    private List<Map<String, Object>> objList;

    private int row;

    private boolean truncated;
}
