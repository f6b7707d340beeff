package com.syberel.app.topo.vo;

import lombok.Data;

/**
 * Destination node of a static-route path.
 */
@Data
public class QueryStaticRoutePathByIpOutputBodyDestnationNodes {
    private String nodeId;
}
