package com.huawei.sqm.uiframework.validate;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The values cells of a column may take: a list of items, each a name with the values a
 * dependent cell may then take (for example a device and its interfaces).
 */
@Data
public class ValidationData {
    private String name;

    private List<DataItem> dataItemList = new ArrayList<>();

    /**
     * One value and the values of the cell depending on it.
     */
    @Data
    public static class DataItem {
        private String name;

        private List<String> values = new ArrayList<>();
    }
}
