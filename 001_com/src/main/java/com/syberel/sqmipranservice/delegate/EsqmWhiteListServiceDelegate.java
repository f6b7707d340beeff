/*
 * REST contract for white lists under /svc/sqm_ipran/v1/esqmwhitelist, with a query, a create and
 * two deletes; each path segment is the method name, and each answer is a String body sent with
 * JSON media type.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DELETE;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.WhiteListReq;

/**
 * REST interface served by EsqmWhiteListServiceDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/svc/sqm_ipran/v1/esqmwhitelist")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface EsqmWhiteListServiceDelegate {
    // GET; the whole query arrives as one string in the queryReqStr parameter rather than as a
    // JSON body.
    @GET
    @Path("queryWhiteLists")
    String queryWhiteLists(HttpContext context, @QueryParam("queryReqStr") String queryReqStr) throws ServiceException;

    // POST whose JSON body is bound to WhiteListReq.
    @POST
    @Path("createWhiteList")
    String createWhiteList(HttpContext context, WhiteListReq whiteListReq) throws ServiceException;

    // DELETE; the white lists to remove come in the single whiteListNames query parameter.
    @DELETE
    @Path("deleteWhiteLists")
    String deleteWhiteLists(HttpContext context, @QueryParam("whiteListNames") String whiteListNames)
            throws ServiceException;

    // DELETE of the device info selected by the id query parameter.
    @DELETE
    @Path("deleteDeviceInfo")
    String deleteDeviceInfo(HttpContext context, @QueryParam("id") String id) throws ServiceException;
}
