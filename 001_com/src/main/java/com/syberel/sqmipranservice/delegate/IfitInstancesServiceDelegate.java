/*
 * Declares a single JSON endpoint that takes an instance-configuration request and returns a
 * configuration response. The implementing class supplies the behavior.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.IfitConfigResp;
import com.syberel.sqmipranservice.model.IfitInstancesConfigReq;

/**
 * REST interface served by IfitInstancesServiceDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/svc/sqm_ipran/v1/ifitinstances")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface IfitInstancesServiceDelegate {
    // POST to /svc/sqm_ipran/v1/ifitinstances/enableInterfaceInstances, which is the class path
    // followed by the method path. The request object has no parameter annotation, so it is not
    // bound from the URL. The method may throw ServiceException.
    @POST
    @Path("enableInterfaceInstances")
    IfitConfigResp enableInterfaceInstances(HttpContext context, IfitInstancesConfigReq request)
            throws ServiceException;
}
