package com.huawei.sqm.uiframework.fileprocess;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

/**
 * One imported row: its number in the sheet (from 1, the header is row 1), the sheet's item
 * name, the cell values by column name, and the row read into the item's class (when it has
 * one).
 */
@Data
public class ImportData {
    private int rowNum;

    private String templateItemName;

    private Map<String, Object> dataMap = new LinkedHashMap<>();

    private Object dataObj;
}
