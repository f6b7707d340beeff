/*
 * Declares two JSON query endpoints for flow monitoring. One returns monitor records and the other
 * returns monitored interfaces, each with its own request and response types.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorIfcsReq;
import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorIfcsResp;
import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorReq;
import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorResp;

/**
 * REST interface served by NdoebFlowMonitorServiceDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/svc/sqm_ipran/v1/ndoebflowmonitor")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface NdoebFlowMonitorServiceDelegate {
    // POST to /svc/sqm_ipran/v1/ndoebflowmonitor/queryNodebFlowMonitor. The query criteria come in
    // the unannotated request object, and the method may throw ServiceException.
    @POST
    @Path("queryNodebFlowMonitor")
    QueryNodebFlowMonitorResp queryNodebFlowMonitor(HttpContext context,
            QueryNodebFlowMonitorReq queryNodebFlowMointorReq) throws ServiceException;

    // POST to .../ndoebflowmonitor/queryNodebFlowMonitorIfcs. It works like queryNodebFlowMonitor
    // but uses separate interface-level request and response types, so changes to one do not
    // affect the other.
    @POST
    @Path("queryNodebFlowMonitorIfcs")
    QueryNodebFlowMonitorIfcsResp queryNodebFlowMonitorIfcs(HttpContext context,
            QueryNodebFlowMonitorIfcsReq queryNodebFlowMonitorIfcsReq) throws ServiceException;
}
