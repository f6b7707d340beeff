/*
 * Declares callback routes under /svc/sqm_network/v1/callback that the framework binds to an
 * implementation; each full URL is the class path joined with the method's own path, and JSON is
 * the declared request and response type.
 */
package com.huawei.cloudsop.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.model.ResourceTypeInfo;

/**
 * REST interface served by CallBackResourceDelegateImpl. Callback routes that TestDeployer hands to
 * the task deployer.
 */
@Path("/svc/sqm_network/v1/callback")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface CallBackResourceDelegate {
    // POST deployFail takes taskId and errorMsg as query parameters, not as a request body.
    @POST
    @Path("deployFail")
    void deployFail(HttpContext httpContext, @QueryParam("taskId") int taskId, @QueryParam("errorMsg") String errorMsg)
            throws ServiceException;

    // All task ids arrive in one taskIds query string; how it is split is left to the
    // implementation.
    @POST
    @Path("batchDeployOk")
    void batchDeployOk(HttpContext httpContext, @QueryParam("taskIds") String taskIds) throws ServiceException;

    @POST
    @Path("deployOk")
    void deployOk(HttpContext httpContext, @QueryParam("taskId") int taskId) throws ServiceException;

    @GET
    @Path("getResourceType")
    ResourceTypeInfo getResourceType(HttpContext httpContext) throws ServiceException;
}
