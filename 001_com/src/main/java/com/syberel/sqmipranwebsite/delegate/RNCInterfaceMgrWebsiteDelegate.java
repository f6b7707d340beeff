/*
 * Declares RNC interface routes under /app/sqm_ipran/v1/rncIfmgr: list, add, update and batch
 * delete of RncInterface records, plus a lookup of related probe interfaces by address. Add and
 * update return an OperationResult, while the list and the lookup return strings.
 */
package com.syberel.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DELETE;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.PUT;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.OperationResult;
import com.syberel.sqmipranservice.model.RncInterface;

/**
 * REST interface served by RNCInterfaceMgrWebsiteDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/app/sqm_ipran/v1/rncIfmgr")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface RNCInterfaceMgrWebsiteDelegate {
    // ipAddr is a primitive int, so the address is sent as a number rather than dotted text and
    // can't arrive as null.
    @GET
    @Path("getRelatedProbeIfByRncIfIp")
    String getRelatedProbeIfByRncIfIp(HttpContext context, @QueryParam("ipAddr") int ipAddr) throws ServiceException;

    @GET
    @Path("getRncInterfaceList")
    String getRncInterfaceList(HttpContext context) throws ServiceException;

    @PUT
    @Path("updateRncInterface")
    OperationResult updateRncInterface(HttpContext context, RncInterface rncInf) throws ServiceException;

    @POST
    @Path("addRncInterface")
    OperationResult addRncInterface(HttpContext context, RncInterface rncInf) throws ServiceException;

    // ids is a single query string, and unlike the add and update routes this one returns no body.
    @DELETE
    @Path("batchDeleteRncInf")
    void batchDeleteRncInf(HttpContext context, @QueryParam("ids") String ids) throws ServiceException;
}
