/*
 * Lombok holder of a total record count and a list of row maps.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class PageInfo {
    private int totalRecord;

    private List<Map<String, Object>> curViewList;
}
