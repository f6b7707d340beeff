/*
 * Declares a GET and a POST on the same testrsttrans path under the nbi prefix, both exchanging
 * JSON and both taking only the raw HttpContext rather than bound parameters.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * REST interface served by TransmissionClientResourceDelegateImpl. Routes as
 * TransmissionClientService calls them.
 */
@Path("/svc/sqm_ipran/v1/nbi")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface TransmissionClientResourceDelegate {
    @GET
    @Path("testrsttrans")
    String get(HttpContext context) throws ServiceException;

    // Takes no body parameter, so any posted data has to be read from the context.
    @POST
    @Path("testrsttrans")
    void save(HttpContext context) throws ServiceException;
}
