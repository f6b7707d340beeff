package com.utraffic.cbb.olap.model;

import java.util.Map;

import lombok.Data;

/**
 * Filter of an OLAP query.
 */
@Data
public class MapFilter {
    private MapInvFilter invFilter;
}
