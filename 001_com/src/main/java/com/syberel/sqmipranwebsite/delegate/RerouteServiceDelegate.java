/*
 * Declares one POST route with no method-level Path, so reroute is served at the class path
 * /app/sqm_ipran/v1/reroute itself. It takes a RerouteParamList body and returns a String.
 */
package com.syberel.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranwebsite.model.RerouteParamList;

/**
 * REST interface served by RerouteServiceDelegateImpl. Routes: the service prefix and the method
 * name.
 */
@Path("/app/sqm_ipran/v1/reroute")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface RerouteServiceDelegate {
    @POST
    String reroute(HttpContext context, RerouteParamList request) throws ServiceException;
}
