/*
 * Declares Y1731 test routes under /app/sqm_ipran/v1/y1731testmgr: a paged read, a batch create
 * from a Y1731TestReq body, and batch delete and reconfigure by an ids string. Each batch route
 * returns an OperationResult.
 */
package com.syberel.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DELETE;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.OperationResult;
import com.syberel.sqmipranservice.model.Page;
import com.syberel.sqmipranservice.model.Y1731TestReq;

/**
 * REST interface served by Y1731TestMgrWebsiteDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/app/sqm_ipran/v1/y1731testmgr")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface Y1731TestMgrWebsiteDelegate {
    // The page query parameter is a String, not a number, and the reply is a Page.
    @GET
    @Path("get1731Test")
    Page get1731Test(HttpContext context, @QueryParam("page") String page) throws ServiceException;

    @POST
    @Path("batchCreate1731Test")
    OperationResult batchCreate1731Test(HttpContext context, Y1731TestReq y1731TestReq) throws ServiceException;

    // Both ids and isForceDelete are passed as strings; isForceDelete is not a boolean.
    @DELETE
    @Path("batchDelete1731Test")
    OperationResult batchDelete1731Test(HttpContext context, @QueryParam("ids") String ids,
            @QueryParam("isForceDelete") String isForceDelete) throws ServiceException;

    @POST
    @Path("batchReconfig1731Test")
    OperationResult batchReconfig1731Test(HttpContext context, @QueryParam("ids") String ids) throws ServiceException;
}
