package com.utraffic.cbb.data.inventory;

import java.util.List;

import lombok.Data;

/**
 * One inventory property condition, referred to by id in the filter criteria.
 */
@Data
public class InvCondition {
    private String id;
    private String resSpecID;
    private String invProperty;
    private String operator;
    private List<String> values;
    private boolean caseSensitive;
}
