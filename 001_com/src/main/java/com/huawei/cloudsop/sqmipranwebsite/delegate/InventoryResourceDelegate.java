/*
 * Declares three POST inventory queries, each taking a QueryInvRequest JSON body. Two return a
 * Page; the interface query returns a PageInfo.
 */
package com.huawei.cloudsop.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranwebsite.model.Page;
import com.huawei.cloudsop.sqmipranwebsite.model.PageInfo;
import com.huawei.cloudsop.sqmipranwebsite.model.QueryInvRequest;

/**
 * REST interface served by InventoryResourceDelegateImpl. Routes: the service prefix and the method
 * name.
 */
@Path("/app/sqm_network/v1/inventory")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface InventoryResourceDelegate {
    // General inventory query that returns a Page.
    @POST
    @Path("queryInventories")
    Page queryInventories(HttpContext context, QueryInvRequest queryInvRequest) throws ServiceException;

    // Device query with the same request type, also returning a Page.
    @POST
    @Path("queryDevInfo")
    Page queryDevInfo(HttpContext context, QueryInvRequest queryInvRequest) throws ServiceException;

    // The only route here that returns PageInfo rather than Page.
    @POST
    @Path("queryInterfaceInfo")
    PageInfo queryInterfaceInfo(HttpContext context, QueryInvRequest queryInvRequest) throws ServiceException;
}
