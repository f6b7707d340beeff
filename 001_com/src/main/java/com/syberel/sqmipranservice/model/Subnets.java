package com.syberel.sqmipranservice.model;

import java.util.ArrayList;
import java.util.Map;

/**
 * The subnets of the inventory, one map of inventory properties per subnet.
 */
public class Subnets extends ArrayList<Map<String, Object>> {
    private static final long serialVersionUID = 1L;
}
