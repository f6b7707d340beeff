/*
 * Declares the indicator REST routes. Each method path is joined to the class path, so getLink is
 * served at /app/sqm_ipran/v1/indicator/getLink. The two GET routes take string query parameters
 * and return strings. The two POST routes take a Devs body plus one numeric query parameter.
 */
package com.syberel.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranwebsite.model.Devs;
import com.syberel.sqmipranwebsite.model.LinkIndicator;

import java.util.List;

/**
 * REST interface served by IndicatorResourceDelegateImpl. Routes: the service prefix and the method
 * name.
 */
@Path("/app/sqm_ipran/v1/indicator")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface IndicatorResourceDelegate {
    @GET
    @Path("progress")
    String progress(HttpContext context, @QueryParam("uuid") String uuid) throws ServiceException;

    @GET
    @Path("getIndicator")
    String getIndicator(HttpContext context, @QueryParam("qryParam") String qryParam) throws ServiceException;

    // time is a primitive long and can't be null. The unannotated Devs parameter carries the JSON
    // body, and the reply is a list of LinkIndicator.
    @POST
    @Path("getLink")
    List<LinkIndicator> getLink(HttpContext context, @QueryParam("time") long time, Devs devs) throws ServiceException;

    // resType is a primitive int here, and the reply is a plain list of strings.
    @POST
    @Path("getUuids")
    List<String> getUuids(HttpContext context, @QueryParam("resType") int resType, Devs devs) throws ServiceException;
}
