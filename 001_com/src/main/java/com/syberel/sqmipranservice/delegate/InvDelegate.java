package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * REST interface served by InvDelegateImpl. Routes: the service prefix and the method name.
 */
@Path("/svc/sqm_ipran/v1/inv")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface InvDelegate {
    @POST
    @Path("synall")
    void synall(HttpContext context) throws ServiceException;
}
