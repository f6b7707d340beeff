/*
 * Declares JSON endpoints that read RNC interfaces by IP address, by id, per RNC, or all, and that
 * add, update, and batch-delete them. Add, update, delete, and get-all share the path
 * "rncInterfaces", distinguished by HTTP method. Interface data is passed as a query string.
 */
package com.syberel.sqmipranservice.delegate;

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
 * REST interface served by RNCInterfaceMgrDelegateImpl. Routes as IPRanOperateServiceImpl,
 * AddOrUpdateWirelessEuipmentUtil, QueryWirelessEquipmentUtil and TopoInventoryUtils call them.
 */
@Path("/svc/sqm_ipran/v1/rncIfmgr")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface RNCInterfaceMgrDelegate {
    // GET at .../rncIfmgr/rncIfByIp. The lookup key is the ipAddr query string.
    @GET
    @Path("rncIfByIp")
    RncInterface getIfByIpNotNulls(HttpContext context, @QueryParam("ipAddr") String ipAddr) throws ServiceException;

    // GET at .../rncInterfaceById. The id binds to a long, so a non-numeric value cannot bind.
    @GET
    @Path("rncInterfaceById")
    RncInterface getInterfaceById(HttpContext context, @QueryParam("id") long id) throws ServiceException;

    // GET at .../rncInterfaceList. The Java parameter id is bound from the query name "rncId", not
    // "id", and the page is a raw string.
    @GET
    @Path("rncInterfaceList")
    String getRncInterfaceList(HttpContext context, @QueryParam("rncId") long id, @QueryParam("page") String page)
            throws ServiceException;

    // GET at "rncInterfaces", paged by the page query string. The list is returned as a String.
    @GET
    @Path("rncInterfaces")
    String getAllInterface(HttpContext context, @QueryParam("page") String page) throws ServiceException;

    // PUT at "rncInterfaces". The interface is passed as the rncInf query string.
    @PUT
    @Path("rncInterfaces")
    OperationResult updateRncInterface(HttpContext context, @QueryParam("rncInf") String rncInf)
            throws ServiceException;

    // POST at "rncInterfaces". It takes the same rncInf parameter as updateRncInterface and
    // returns an OperationResult.
    @POST
    @Path("rncInterfaces")
    OperationResult addRncInterface(HttpContext context, @QueryParam("rncInf") String rncInf) throws ServiceException;

    // DELETE at "rncInterfaces". All ids arrive in one "ids" string, and the method returns
    // nothing.
    @DELETE
    @Path("rncInterfaces")
    void batchDeleteRncInf(HttpContext context, @QueryParam("ids") String ids) throws ServiceException;
}
