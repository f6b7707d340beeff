/*
 * Declares JSON endpoints that create static-flow basic info and query basic info, monitors, and
 * monitored interfaces. Each call has its own request and response pair. All four are POST, so
 * query criteria go in the body.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.QueryStaticFlowBasicInfoReq;
import com.syberel.sqmipranservice.model.QueryStaticFlowBasicInfoResp;
import com.syberel.sqmipranservice.model.QueryStaticFlowMonitorIfcsReq;
import com.syberel.sqmipranservice.model.QueryStaticFlowMonitorIfcsResp;
import com.syberel.sqmipranservice.model.QueryStaticFlowMonitorReq;
import com.syberel.sqmipranservice.model.QueryStaticFlowMonitorResp;
import com.syberel.sqmipranservice.model.StaticFlowBasicInfo;
import com.syberel.sqmipranservice.model.StaticFlowBasicInfoResp;

/**
 * REST interface served by StaticFlowMonitorServiceDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/svc/sqm_ipran/v1/staticflowmonitor")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface StaticFlowMonitorServiceDelegate {
    // POST at .../staticflowmonitor/createStaticFlowBasicInfo. It takes a StaticFlowBasicInfo body
    // and returns StaticFlowBasicInfoResp.
    @POST
    @Path("createStaticFlowBasicInfo")
    StaticFlowBasicInfoResp createStaticFlowBasicInfo(HttpContext context, StaticFlowBasicInfo staticFlowBasicInfo)
            throws ServiceException;

    // POST at .../queryStaticFlowBasicInfo. It reads basic info by the criteria in
    // QueryStaticFlowBasicInfoReq.
    @POST
    @Path("queryStaticFlowBasicInfo")
    QueryStaticFlowBasicInfoResp queryStaticFlowBasicInfo(HttpContext context,
            QueryStaticFlowBasicInfoReq queryStaticFlowBasicInfoReq) throws ServiceException;

    // POST at .../queryStaticFlowMonitors. Monitor records are selected by
    // QueryStaticFlowMonitorReq.
    @POST
    @Path("queryStaticFlowMonitors")
    QueryStaticFlowMonitorResp queryStaticFlowMonitors(HttpContext context,
            QueryStaticFlowMonitorReq queryStaticFlowMonitorReq) throws ServiceException;

    // POST at .../queryStaticFlowMonitorIfcs. Interface-level results use their own request and
    // response types.
    @POST
    @Path("queryStaticFlowMonitorIfcs")
    QueryStaticFlowMonitorIfcsResp queryStaticFlowMonitorIfcs(HttpContext context,
            QueryStaticFlowMonitorIfcsReq queryStaticFlowMonitorIfcsReq) throws ServiceException;
}
