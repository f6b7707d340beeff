/*
 * Declares two JSON endpoints. One starts a dashboard run from a request body, and the other reads
 * interface status for a task UUID. Both reply with a String.
 */
package com.syberel.sqmipranservice.delegate;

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
 * REST interface served by Srv6DashBoardServiceDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/svc/sqm_ipran/v1/srv6dashboard")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface Srv6DashBoardServiceDelegate {
    // POST at .../srv6dashboard/dashBoardStart, with the settings in Srv6DashBoardReq.
    @POST
    @Path("dashBoardStart")
    String dashBoardStart(HttpContext context, Srv6DashBoardReq request) throws ServiceException;

    // GET at .../srv6dashboard/getInterfaceStatus. The task is named by the taskUuid query string.
    @GET
    @Path("getInterfaceStatus")
    String getInterfaceStatus(HttpContext context, @QueryParam("taskUuid") String taskUuid) throws ServiceException;
}
