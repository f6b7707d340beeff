package com.syberel.app.topo.vo;

import lombok.Data;

/**
 * Request body of the static-route path query.
 */
@Data
public class QueryStaticRoutePathByIpInput {
    private QueryStaticRoutingPathByIpReq input;
}
