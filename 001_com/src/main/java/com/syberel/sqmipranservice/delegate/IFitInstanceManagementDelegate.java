/*
 * REST contract with a single GET endpoint,
 * /svc/sqm_ipran/v1/ifitinstancemanagement/getMonitorInstanceCount, that answers a count query as
 * a String body with JSON media type.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * REST interface served by IFitInstanceManagementDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/svc/sqm_ipran/v1/ifitinstancemanagement")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface IFitInstanceManagementDelegate {
    // Besides the request context, the only input is the feature query parameter; the result comes
    // back as raw text rather than a model object.
    @GET
    @Path("getMonitorInstanceCount")
    String getMonitorInstanceCount(HttpContext context, @QueryParam("feature") String feature) throws ServiceException;
}
