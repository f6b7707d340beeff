package com.syberel.sqmipranwebsite.model;

import java.util.ArrayList;

/**
 * The faults of one reroute request, one entry per faulty node or link.
 */
public class RerouteParamList extends ArrayList<RerouteParam> {
    private static final long serialVersionUID = 1L;
}
