/*
 * Declares a single JSON endpoint that returns VPN monitoring data for a generic Request object.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.IfitVpnMonitoringResponse;
import com.syberel.sqmipranservice.model.Request;

/**
 * REST interface served by IfitMonitoringVpnsDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/svc/sqm_ipran/v1/ifitmonitoringvpns")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface IfitMonitoringVpnsDelegate {
    // POST to /svc/sqm_ipran/v1/ifitmonitoringvpns/getIfitMonitoringVpns. The input type is the
    // shared Request model, not a VPN-specific request. The method may throw ServiceException.
    @POST
    @Path("getIfitMonitoringVpns")
    IfitVpnMonitoringResponse getIfitMonitoringVpns(HttpContext context, Request request) throws ServiceException;
}
