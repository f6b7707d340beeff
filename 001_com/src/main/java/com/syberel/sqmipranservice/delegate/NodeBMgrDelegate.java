/*
 * Declares JSON endpoints for listing, reading, adding, updating, and deleting NodeB records, plus
 * two batch operations. The list, add, update, and delete calls share the one path "nodebs" and
 * differ only by HTTP method. Record data arrives as a query string parameter rather than a body.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DELETE;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.PUT;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.OperationResult;

/**
 * REST interface served by NodeBMgrDelegateImpl. Routes as the website side calls them
 * (IPRanOperateServiceImpl, AddOrUpdateWirelessEuipmentUtil, QueryWirelessEquipmentUtil,
 * InvSupplementer, DeviceUtils).
 */
@Path("/svc/sqm_ipran/v1/nodebmgr")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface NodeBMgrDelegate {
    // GET at .../nodebmgr/nodebs. The page is passed as a raw query string, and the list comes
    // back as a String, not a typed model.
    @GET
    @Path("nodebs")
    String getNodeBList(HttpContext context, @QueryParam("page") String page) throws ServiceException;

    // PUT at the same "nodebs" path as getNodeB list, add, and delete; only the HTTP method tells
    // them apart. The record comes in the "nodeb" query string, and notSyn2Inv is a separate
    // string flag.
    @PUT
    @Path("nodebs")
    OperationResult updateNodeB(HttpContext context, @QueryParam("nodeb") String nodeb,
            @QueryParam("notSyn2Inv") String notSyn2Inv) throws ServiceException;

    // POST at "nodebs". It takes the same two query strings as updateNodeB and returns an
    // OperationResult.
    @POST
    @Path("nodebs")
    OperationResult addNodeB(HttpContext context, @QueryParam("nodeb") String nodeb,
            @QueryParam("notSyn2Inv") String notSyn2Inv) throws ServiceException;

    // DELETE at "nodebs". All ids arrive in one "ids" query string, and the reply is a String.
    @DELETE
    @Path("nodebs")
    String batchDeleteNodeB(HttpContext context, @QueryParam("ids") String ids) throws ServiceException;

    // GET at nodebs/{id}. The path segment binds to a long, so the id in the URL must be numeric.
    @GET
    @Path("nodebs/{id}")
    com.syberel.sqmipranservice.model.NodeB getNodeB(HttpContext context, @PathParam("id") long id)
            throws ServiceException;

    // POST at .../nodebmgr/batchAddNodebs. There is no parameter besides the context, and the
    // reply is a String.
    @POST
    @Path("batchAddNodebs")
    String batchAddNodebs(HttpContext context) throws ServiceException;

    // PUT at .../nodebmgr/batchUpdateNodebs. There is no parameter besides the context and no
    // return value.
    @PUT
    @Path("batchUpdateNodebs")
    void batchUpdateNodebs(HttpContext context) throws ServiceException;
}
