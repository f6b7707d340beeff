package com.utraffic.cbb.olap.model;

import java.util.List;

import lombok.Data;

/**
 * Inventory filter of an OLAP query.
 */
@Data
public class MapInvFilter {
    private List<MapInvCondition> condList;
    private String criteria;
}
