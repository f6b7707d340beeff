/*
 * Declares one POST route, /app/sqm_ipran/v1/pathrecovery/receivePathResult. Its unannotated
 * String parameter takes the request body as text, and it returns no body.
 */
package com.syberel.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * REST interface served by PathRecoveryResourceDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/app/sqm_ipran/v1/pathrecovery")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface PathRecoveryResourceDelegate {
    @POST
    @Path("receivePathResult")
    void receivePathResult(HttpContext context, String results) throws ServiceException;
}
