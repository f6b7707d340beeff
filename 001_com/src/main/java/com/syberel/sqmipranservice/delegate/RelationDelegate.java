/*
 * Declares a single read-only JSON endpoint that returns paged relation data as a String.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * REST interface served by RelationDelegateImpl. Route as RelationWebsiteDelegateImpl calls it.
 */
@Path("/svc/sqm_ipran/v1/relations")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface RelationDelegate {
    // This method has no @Path of its own, so it answers GET at the class path
    // /svc/sqm_ipran/v1/relations itself.
    @GET
    String getRelations(HttpContext context, @QueryParam("page") String page) throws ServiceException;
}
