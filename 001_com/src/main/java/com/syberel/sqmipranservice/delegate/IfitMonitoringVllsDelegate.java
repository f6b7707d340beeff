/*
 * Declares a single JSON endpoint that takes VLL monitoring data and returns a VLL/VPN monitoring
 * response built by the implementing class.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.IfitMonitoringVllData;
import com.syberel.sqmipranservice.model.IfitVllVpnMonitoringResponse;

/**
 * REST interface served by IfitMonitoringVllsDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/svc/sqm_ipran/v1/ifitmonitoringvlls")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface IfitMonitoringVllsDelegate {
    // POST to /svc/sqm_ipran/v1/ifitmonitoringvlls/getIfitMonitoringVlls. It is a query that uses
    // POST, so its criteria travel in the unannotated IfitMonitoringVllData rather than in the
    // URL. The method may throw ServiceException.
    @POST
    @Path("getIfitMonitoringVlls")
    IfitVllVpnMonitoringResponse getIfitMonitoringVlls(HttpContext context, IfitMonitoringVllData request)
            throws ServiceException;
}
