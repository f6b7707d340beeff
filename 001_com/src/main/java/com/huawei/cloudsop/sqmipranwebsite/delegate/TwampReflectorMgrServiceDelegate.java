/*
 * Declares routes for TWAMP reflectors on PTN devices. A POST creates one reflector from a JSON
 * TwampReflector body, a DELETE removes several named by ids, and a GET returns the reflectors as
 * a String rather than a typed list.
 */
package com.huawei.cloudsop.sqmipranwebsite.delegate;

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
import com.huawei.cloudsop.sqmipranwebsite.model.TwampReflector;

/**
 * REST interface served by TwampReflectorMgrServiceDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/app/sqm_network/v1/twampreflectormgr")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface TwampReflectorMgrServiceDelegate {
    // targetDeviceType comes from the query string while the reflector comes from the body, and
    // TwampReflector also carries its own targetDeviceType field.
    @POST
    @Path("createReflectorOnPtn")
    OperationResult createReflectorOnPtn(HttpContext context, @QueryParam("targetDeviceType") String targetDeviceType,
            TwampReflector twampReflector) throws ServiceException;

    // All ids to delete arrive as one query string, not a body, and one OperationResult covers the
    // whole batch.
    @DELETE
    @Path("batchDeleteReflectorOnPtn")
    OperationResult batchDeleteReflectorOnPtn(HttpContext context, @QueryParam("ids") String ids)
            throws ServiceException;

    @GET
    @Path("getReflector")
    String getReflector(HttpContext context) throws ServiceException;
}
