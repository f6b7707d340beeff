/*
 * Declares JSON endpoints to list, add, update, and batch-delete RNC records. All four share the
 * path "rncs" and differ only by HTTP method. Record data travels as the "rnc" query string.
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

/**
 * REST interface served by RNCMgrDelegateImpl. Routes as IPRanOperateServiceImpl,
 * AddOrUpdateWirelessEuipmentUtil and IPRanValidateUtils call them.
 */
@Path("/svc/sqm_ipran/v1/rncmgr")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface RNCMgrDelegate {
    // GET at .../rncmgr/rncs, paged by the page query string. The list is returned as a String.
    @GET
    @Path("rncs")
    String getRncList(HttpContext context, @QueryParam("page") String page) throws ServiceException;

    // PUT at "rncs". Unlike addRnc, it returns nothing, so the caller gets no OperationResult.
    @PUT
    @Path("rncs")
    void updateRnc(HttpContext context, @QueryParam("rnc") String rnc) throws ServiceException;

    // POST at "rncs". It takes the same "rnc" parameter as updateRnc.
    @POST
    @Path("rncs")
    OperationResult addRnc(HttpContext context, @QueryParam("rnc") String rnc) throws ServiceException;

    // DELETE at "rncs". All ids arrive in one "ids" query string.
    @DELETE
    @Path("rncs")
    void batchDeleteRnc(HttpContext context, @QueryParam("ids") String ids) throws ServiceException;
}
