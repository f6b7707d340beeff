/*
 * Holds resource finders keyed by an integer, starting with an empty map.
 */
package com.syberel.app.topo.relatedres;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class ResFinderMap {
    private Map<Integer, ResFinder> resMap = new HashMap<>();
}
