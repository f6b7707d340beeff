/*
 * Declares one POST route, /app/sqm_ipran/v1/locatorsearch/getLocator. It takes a NeWithService
 * JSON body and returns a NodeWithLocators, both handled as JSON through the class-level Consumes
 * and Produces.
 */
package com.syberel.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranwebsite.model.NeWithService;
import com.syberel.sqmipranwebsite.model.NodeWithLocators;

/**
 * REST interface served by LocatorSearchServiceDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/app/sqm_ipran/v1/locatorsearch")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface LocatorSearchServiceDelegate {
    @POST
    @Path("getLocator")
    NodeWithLocators getLocator(HttpContext context, NeWithService request) throws ServiceException;
}
