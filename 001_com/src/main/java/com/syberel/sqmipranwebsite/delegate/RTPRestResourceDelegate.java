package com.syberel.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * REST interface served by RTPRestResourceDelegateImpl. Route that IndicatorFetcher and
 * TraceCaculator give their on-demand tests as result URL.
 */
@Path("/app/sqm_topo/v1/rtp")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface RTPRestResourceDelegate {
    @POST
    @Path("result")
    void receive(HttpContext context, String result) throws ServiceException;
}
