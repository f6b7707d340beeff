/*
 * Declares two Srv6 dashboard routes under /app/sqm_ipran/v1/srv6dashboard: a POST that takes a
 * Srv6DashBoardReq body and a GET of interface status by uuid. Both return strings.
 */
package com.syberel.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.Srv6DashBoardReq;

/**
 * REST interface served by Srv6DashBoardWebsiteDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/app/sqm_ipran/v1/srv6dashboard")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface Srv6DashBoardWebsiteDelegate {
    // Declares no ServiceException, so an implementation can't throw that checked exception from
    // this route.
    @POST
    @Path("dashBoardStart")
    String dashBoardStart(HttpContext context, Srv6DashBoardReq request);

    @GET
    @Path("getInterfaceStatus")
    String getInterfaceStatus(HttpContext context, @QueryParam("uuid") String uuid) throws ServiceException;
}
