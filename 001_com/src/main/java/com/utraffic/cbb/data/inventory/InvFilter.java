package com.utraffic.cbb.data.inventory;

import java.util.List;

import lombok.Data;

/**
 * Inventory filter: conditions joined by a criteria expression over their ids.
 */
@Data
public class InvFilter {
    private List<InvCondition> propCondList;
    private String criteria;
}
