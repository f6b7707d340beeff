package com.syberel.app.topo.vo;

import lombok.Data;

/**
 * Source node of a static-route path.
 */
@Data
public class QueryStaticRoutePathByIpOutputBodySourceNodes {
    private String nodeId;
}
