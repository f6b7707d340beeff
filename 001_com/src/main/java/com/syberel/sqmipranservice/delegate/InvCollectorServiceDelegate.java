/*
 * Declares a single JSON endpoint that accepts an inventory sync request and returns a sync
 * response.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.InvSyncReq;
import com.syberel.sqmipranservice.model.InvSyncResp;

/**
 * REST interface served by InvCollectorServiceDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/svc/sqm_ipran/v1/invcollector")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface InvCollectorServiceDelegate {
    // POST to /svc/sqm_ipran/v1/invcollector/sync. Unlike most endpoints here, it declares no
    // ServiceException, so any failure must be reported through InvSyncResp or an unchecked
    // exception.
    @POST
    @Path("sync")
    InvSyncResp sync(HttpContext context, InvSyncReq req);
}
