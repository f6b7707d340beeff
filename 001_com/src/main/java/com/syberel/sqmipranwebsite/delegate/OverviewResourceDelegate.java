/*
 * Declares three GET overview routes under /app/sqm_ipran/v1/overview, each taking a primitive int
 * period and a long startTime. Only getCauseStatistics adds endTime and a reasonType string, and
 * it returns a map from string keys to object lists. The other two return strings.
 */
package com.syberel.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;

import java.util.List;
import java.util.Map;

/**
 * REST interface served by OverviewResourceDelegateImpl. Routes: the service prefix and the method
 * name.
 */
@Path("/app/sqm_ipran/v1/overview")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface OverviewResourceDelegate {
    @GET
    @Path("getPressNodebRatio")
    String getPressNodebRatio(HttpContext httpContext, @QueryParam("period") int period,
            @QueryParam("startTime") long startTime) throws ServiceException;

    // The primitive period and time parameters can't be null, but reasonType, a String, can.
    @GET
    @Path("getCauseStatistics")
    Map<String, List<Object>> getCauseStatistics(HttpContext httpContext, @QueryParam("period") int period,
            @QueryParam("startTime") long startTime, @QueryParam("endTime") long endTime,
            @QueryParam("reasonType") String reasonType) throws ServiceException;

    @GET
    @Path("getNodebStatistics")
    String getNodebStatistics(HttpContext httpContext, @QueryParam("period") int period,
            @QueryParam("startTime") long startTime) throws ServiceException;
}
