/*
 * Declares RNC routes under /app/sqm_ipran/v1/rncmgr: a list returned as a string, an add from an
 * Rnc body that returns an OperationResult, and a batch delete by an ids query string with no
 * reply body. Unlike the rncIfmgr and nodebmgr interfaces it has no update route.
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
import com.syberel.sqmipranwebsite.model.Rnc;

/**
 * REST interface served by RNCMgrWebsiteDelegateImpl. Routes: the service prefix and the method
 * name.
 */
@Path("/app/sqm_ipran/v1/rncmgr")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface RNCMgrWebsiteDelegate {
    @GET
    @Path("getRncList")
    String getRncList(HttpContext context) throws ServiceException;

    @POST
    @Path("addRnc")
    OperationResult addRnc(HttpContext context, Rnc rnc) throws ServiceException;

    @DELETE
    @Path("batchDeleteRnc")
    void batchDeleteRnc(HttpContext context, @QueryParam("ids") String ids) throws ServiceException;
}
