/*
 * Declares path routes under /app/sqm_ipran/v1/path: a getL3VPNTnList query, progress by uuid, a
 * path calculation and a uuid lookup by dsrcResID and resType. All four take only query parameters
 * and return strings.
 */
package com.syberel.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * REST interface served by PathResourceDelegateImpl. Routes: the service prefix and the method
 * name.
 */
@Path("/app/sqm_ipran/v1/path")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface PathResourceDelegate {
    @GET
    @Path("getL3VPNTnList")
    String getL3VPNTnList(HttpContext context, @QueryParam("qryParam") String qryParam) throws ServiceException;

    @GET
    @Path("progress")
    String progress(HttpContext context, @QueryParam("uuid") String uuid) throws ServiceException;

    // Although it is a POST, it passes its input as the qryParam query string like the GET routes,
    // not as a body.
    @POST
    @Path("calcPath")
    String calcPath(HttpContext context, @QueryParam("qryParam") String qryParam) throws ServiceException;

    // resType is a String here, unlike the int resType of the indicator getUuids route.
    @GET
    @Path("getUUIDbyDsrcResID")
    String getUUIDbyDsrcResID(HttpContext context, @QueryParam("dsrcResID") String dsrcResID,
            @QueryParam("resType") String resType) throws ServiceException;
}
