/*
 * Declares a single read-only JSON endpoint that returns subnet data.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.Subnets;

/**
 * REST interface served by InventoryServiceDelegateImpl. Routes: the service prefix and the method
 * name.
 */
@Path("/svc/sqm_ipran/v1/inventory")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface InventoryServiceDelegate {
    // GET to /svc/sqm_ipran/v1/inventory/querySubnets. It takes nothing but the context, so the
    // result does not depend on any request parameter. The method may throw ServiceException.
    @GET
    @Path("querySubnets")
    Subnets querySubnets(HttpContext context) throws ServiceException;
}
