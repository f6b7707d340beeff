package com.syberel.sqmipranservice.model;

import java.util.HashMap;

/**
 * One result row of an object query: property name to value.
 */
public class ItemResMap extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;
}
