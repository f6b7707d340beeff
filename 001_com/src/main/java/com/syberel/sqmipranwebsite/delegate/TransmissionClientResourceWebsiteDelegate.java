/*
 * Declares two routes on the same path, /app/sqm_ipran/v1/nbi/testrsttrans, told apart only by
 * HTTP method. GET returns a String, and POST takes a TransferServerInfo body and returns nothing.
 */
package com.syberel.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranwebsite.model.TransferServerInfo;

/**
 * REST interface served by TransmissionClientResourceWebsiteDelegateImpl. Routes: the service
 * prefix and the method name.
 */
@Path("/app/sqm_ipran/v1/nbi")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface TransmissionClientResourceWebsiteDelegate {
    @GET
    @Path("testrsttrans")
    String get(HttpContext context) throws ServiceException;

    @POST
    @Path("testrsttrans")
    void save(HttpContext context, TransferServerInfo transferServerInfo) throws ServiceException;
}
