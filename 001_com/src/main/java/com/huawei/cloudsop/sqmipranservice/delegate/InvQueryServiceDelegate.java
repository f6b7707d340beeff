/*
 * Declares one inventory query route, GET /svc/sqm_network/v1/invquery/queryIGPLinkInvCount, with
 * JSON media types.
 */
package com.huawei.cloudsop.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * REST interface served by InvQueryServiceDelegateImpl. Routes: the service prefix and the method
 * name.
 */
@Path("/svc/sqm_network/v1/invquery")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface InvQueryServiceDelegate {
    // Both inputs are query strings, so any structure in filterMapper must be encoded into one
    // string by the caller; the count is returned as a String.
    @GET
    @Path("queryIGPLinkInvCount")
    String queryIGPLinkInvCount(HttpContext httpContext, @QueryParam("resSpecName") String resSpecName,
            @QueryParam("filterMapper") String filterMapper) throws ServiceException;
}
