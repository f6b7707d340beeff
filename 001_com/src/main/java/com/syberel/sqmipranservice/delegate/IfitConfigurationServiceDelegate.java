/*
 * REST contract for iFIT configuration under /svc/sqm_ipran/v1/ifitconfiguration, each path
 * segment being the method name; JSON bodies are bound to the request models, and the monitor
 * strategy is read by GET and written by PUT.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.PUT;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IfitConfigResp;
import com.syberel.sqmipranservice.model.IfitMonitorStrategy;
import com.syberel.sqmipranservice.model.ObjectQueryReq;
import com.syberel.sqmipranservice.model.ObjectQueryResp;

/**
 * REST interface served by IfitConfigurationServiceDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/svc/sqm_ipran/v1/ifitconfiguration")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface IfitConfigurationServiceDelegate {
    // POST that takes an IfitConfigReq body and answers with an IfitConfigResp.
    @POST
    @Path("doConfig")
    IfitConfigResp doConfig(HttpContext context, IfitConfigReq request) throws ServiceException;

    // The query criteria come as a POST body in an ObjectQueryReq, not as query parameters.
    @POST
    @Path("objectQuery")
    ObjectQueryResp objectQuery(HttpContext context, ObjectQueryReq request) throws ServiceException;

    // Mixes both inputs: vpnType and vpnId come as query parameters while the ObjectQueryReq is
    // the body, and the answer reuses ObjectQueryResp.
    @POST
    @Path("getNodeByVpnId")
    ObjectQueryResp getNodeByVpnId(HttpContext context, @QueryParam("vpnType") String vpnType,
            @QueryParam("vpnId") String vpnId, ObjectQueryReq request) throws ServiceException;

    // Returns the strategy as a String, not as an IfitMonitorStrategy model.
    @GET
    @Path("getIfitMonitorStrategy")
    String getIfitMonitorStrategy(HttpContext context) throws ServiceException;

    // PUT with the new IfitMonitorStrategy as its JSON body; the answer is a String.
    @PUT
    @Path("setIfitMonitorStrategy")
    String setIfitMonitorStrategy(HttpContext context, IfitMonitorStrategy ifitMonitorStrategy) throws ServiceException;
}
