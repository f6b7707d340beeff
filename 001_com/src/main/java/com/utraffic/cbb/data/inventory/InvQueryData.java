package com.utraffic.cbb.data.inventory;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Answer of an inventory query: the properties and the relation properties of each resource (keyed by resource id), and the token of the next page.
 */
@Data
public class InvQueryData {
    private Map<String, Map<String, List<String>>> invAddedData;
    private Map<String, Map<String, List<String>>> relData;
    private String pageToken;
}
