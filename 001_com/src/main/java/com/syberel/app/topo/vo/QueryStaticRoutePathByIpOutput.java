package com.syberel.app.topo.vo;

import lombok.Data;

/**
 * Answer of the static-route path query.
 */
@Data
public class QueryStaticRoutePathByIpOutput {
    private QueryStaticRoutingPathByIpRsp output;
}
