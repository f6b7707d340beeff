/*
 * Holds one page of an inventory query: the resource type, the fields to return, the page size,
 * the page token and the filter.
 */
package com.utraffic.cbb.data.inventory;

import java.util.List;

import lombok.Data;

/**
 * Inventory query request, paged by token.
 */
@Data
public class InvQueryRequest {
    private String resSpecType;
    private List<String> inventoryFields;
    private int pageSize;
    private String pageToken;
    private InvFilter filter;
}
