/*
 * Declares GET-only routes under /svc/sqm_network/v1/twampdao, one per method name, each declaring
 * ServiceException.
 */
package com.huawei.cloudsop.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;

import java.util.List;

/**
 * REST interface served by TwampDaoResourceDelegateImpl. Routes: the service prefix and the method
 * name.
 */
@Path("/svc/sqm_network/v1/twampdao")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface TwampDaoResourceDelegate {
    // srcDevIdsJson is a single query string, so the caller encodes the device ids into it.
    @GET
    @Path("existBigFlowTest")
    List<String> existBigFlowTest(HttpContext httpContext, @QueryParam("srcDevIdsJson") String srcDevIdsJson)
            throws ServiceException;

    // Takes targetDeviceType and city as query strings and returns a String.
    @GET
    @Path("exportReflector")
    String exportReflector(HttpContext httpContext, @QueryParam("targetDeviceType") String targetDeviceType,
            @QueryParam("city") String city) throws ServiceException;

    @GET
    @Path("getReflectorCity")
    List<String> getReflectorCity(HttpContext contex) throws ServiceException;

    // id is bound as an int query parameter, and the test comes back as a String rather than a
    // typed object.
    @GET
    @Path("selectTwampTestById")
    String selectTwampTestById(HttpContext contex, @QueryParam("id") int id) throws ServiceException;
}
