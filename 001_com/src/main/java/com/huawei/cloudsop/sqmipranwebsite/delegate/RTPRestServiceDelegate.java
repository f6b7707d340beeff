package com.huawei.cloudsop.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * REST interface served by RTPRestServiceDelegateImpl. Route that on-demand tests carry as their
 * result URL (app TestMgrService, TestUtils).
 */
@Path("/app/sqm_network/v1/rtp")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface RTPRestServiceDelegate {
    @POST
    @Path("result")
    void receive(HttpContext context, String result) throws ServiceException;
}
