/*
 * Declares a single JSON endpoint that deploys monitoring for a static flow from an instance
 * description.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.AutoMonitorInstance;
import com.syberel.sqmipranservice.model.AutoMonitorInstanceRsp;

/**
 * REST interface served by StaticFlowMonitorDeployServiceDelegateImpl. Routes: the service prefix
 * and the method name.
 */
@Path("/svc/sqm_ipran/v1/staticflowmonitordeploy")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface StaticFlowMonitorDeployServiceDelegate {
    // POST at .../staticflowmonitordeploy/deployStaticFlowIfit. It takes an AutoMonitorInstance
    // body and returns an AutoMonitorInstanceRsp.
    @POST
    @Path("deployStaticFlowIfit")
    AutoMonitorInstanceRsp deployStaticFlowIfit(HttpContext context, AutoMonitorInstance autoMonitorInstance)
            throws ServiceException;
}
