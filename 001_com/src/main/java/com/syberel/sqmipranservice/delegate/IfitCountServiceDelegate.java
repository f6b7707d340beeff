/*
 * REST contract for iFIT counts under /svc/sqm_ipran/v1/ifitcount, with two GET endpoints named
 * after their methods, neither taking input beyond the request context.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.QueryCountResponse;

/**
 * REST interface served by IfitCountServiceDelegateImpl. Routes: the service prefix and the method
 * name.
 */
@Path("/svc/sqm_ipran/v1/ifitcount")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface IfitCountServiceDelegate {
    // The answer is a raw String body.
    @GET
    @Path("getIfitMonitorCount")
    String getIfitMonitorCount(HttpContext context) throws ServiceException;

    // The answer is a QueryCountResponse model written as JSON.
    @GET
    @Path("getIfitVllCount")
    QueryCountResponse getIfitVllCount(HttpContext context) throws ServiceException;
}
