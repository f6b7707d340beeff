/*
 * Declares two subnet routes under /app/sqm_ipran/v1/subnet: a GET of the subnet path and a POST
 * named createSubNet. Neither takes a parameter besides the context, and both return strings.
 */
package com.syberel.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * REST interface served by SubNetResourceDelegateImpl. Routes: the service prefix and the method
 * name.
 */
@Path("/app/sqm_ipran/v1/subnet")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface SubNetResourceDelegate {
    @GET
    @Path("getSubNetPath")
    String getSubNetPath(HttpContext context) throws ServiceException;

    @POST
    @Path("createSubNet")
    String createSubNet(HttpContext context) throws ServiceException;
}
