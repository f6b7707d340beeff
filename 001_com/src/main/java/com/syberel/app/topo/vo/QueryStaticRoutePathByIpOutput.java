package com.syberel.app.topo.vo;

public class QueryStaticRoutePathByIpOutput {
}
