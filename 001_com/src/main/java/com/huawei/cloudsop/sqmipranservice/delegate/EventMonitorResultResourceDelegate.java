package com.huawei.cloudsop.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * REST interface served by EventMonitorResultResourceDelegateImpl. Route that event-monitor tests
 * carry as their result URL.
 */
@Path("/svc/sqm_network/v1/eventmonitorresult")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface EventMonitorResultResourceDelegate {
    @POST
    @Path("result")
    void receive(HttpContext httpContext, String str) throws ServiceException;
}
