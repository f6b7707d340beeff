/*
 * Declares NodeB management routes under /app/sqm_ipran/v1/nodebmgr: a list read, update by PUT,
 * add by POST and batch delete by DELETE. Update and add take a NodeB body and return an
 * OperationResult. The list comes back as a String.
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
import com.syberel.sqmipranwebsite.model.NodeB;
import com.syberel.sqmipranservice.model.OperationResult;

/**
 * REST interface served by NodeBMgrWebsiteDelegateImpl. Routes: the service prefix and the method
 * name.
 */
@Path("/app/sqm_ipran/v1/nodebmgr")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface NodeBMgrWebsiteDelegate {
    @GET
    @Path("getNodeBList")
    String getNodeBList(HttpContext context) throws ServiceException;

    @PUT
    @Path("updateNodeB")
    OperationResult updateNodeB(HttpContext context, NodeB nodeB) throws ServiceException;

    @POST
    @Path("addNodeB")
    OperationResult addNodeB(HttpContext context, NodeB nodeB) throws ServiceException;

    // ids arrives as one String rather than a list, and the route returns no body.
    @DELETE
    @Path("batchDeleteNodeB")
    void batchDeleteNodeB(HttpContext context, @QueryParam("ids") String ids) throws ServiceException;
}
