/*
 * Declares TWAMP reflector routes under /svc/sqm_network/v1/twampcrosstestreflector; the first
 * three methods carry no method path, so they share the class path and are selected only by GET,
 * POST or DELETE.
 */
package com.huawei.cloudsop.sqmipranservice.delegate;

import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DELETE;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.OperationResult;
import com.huawei.cloudsop.sqmipranservice.model.TwampTestReflector;

import java.util.List;

/**
 * REST interface served by TwampCrossTestReflectorResourceDelegateImpl. Routes as
 * TwampReflectorMgrServiceDelegateImpl calls them.
 */
@Path("/svc/sqm_network/v1/twampcrosstestreflector")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface TwampCrossTestReflectorResourceDelegate {
    @GET
    String getPtnReflectorList(HttpContext context, @QueryParam("page") String page);

    // ownerId comes from the query string and the TwampTestReflector from the JSON body.
    @POST
    OperationResult savePtnReflector(HttpContext context, @QueryParam("ownerId") String ownerId,
            TwampTestReflector testReflector);

    // The ids to delete arrive in the idList query string.
    @DELETE
    OperationResult delPtnReflector(HttpContext context, @QueryParam("idList") String idList);

    // The query key is idLstJson even though the Java parameter is named idList.
    @GET
    @Path("list")
    List<TwampTestReflector> getPtnReflectorsByIds(HttpContext httpContext, @QueryParam("ownerId") String ownerId,
            @QueryParam("idLstJson") String idList);
}
