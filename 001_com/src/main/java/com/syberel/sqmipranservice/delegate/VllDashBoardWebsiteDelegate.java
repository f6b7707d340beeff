/*
 * Declares four read-only GET endpoints for the VLL dashboard, each on a path segment equal to its
 * method name. All four take startTime, endTime and vpnType as string query parameters, so parsing
 * and validating them is left to the implementation. HttpContext always comes first.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.VllDashBoardResp;
import com.syberel.sqmipranservice.model.VllExpand;
import com.syberel.sqmipranservice.model.VllVpnAmount;
import com.syberel.sqmipranservice.model.VllVpnStatistics;

import java.util.List;

/**
 * REST interface served by VllDashBoardWebsiteDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/svc/sqm_ipran/v1/vlldashboard")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface VllDashBoardWebsiteDelegate {
    // Returns a single aggregate object, not a list.
    @GET
    @Path("getExpandInfo")
    VllExpand getExpandInfo(HttpContext context, @QueryParam("startTime") String startTime,
            @QueryParam("endTime") String endTime, @QueryParam("vpnType") String vpnType) throws ServiceException;

    // The only endpoint with an extra query parameter, type, and the only one that returns a list
    // of dashboard rows.
    @GET
    @Path("getTopNInfo")
    List<VllDashBoardResp> getTopNInfo(HttpContext context, @QueryParam("startTime") String startTime,
            @QueryParam("endTime") String endTime, @QueryParam("vpnType") String vpnType,
            @QueryParam("type") String type) throws ServiceException;

    // Returns one amount entry per list element for the same time window and VPN type.
    @GET
    @Path("getAmountInfo")
    List<VllVpnAmount> getAmountInfo(HttpContext context, @QueryParam("startTime") String startTime,
            @QueryParam("endTime") String endTime, @QueryParam("vpnType") String vpnType) throws ServiceException;

    @GET
    @Path("getStatisticsInfo")
    VllVpnStatistics getStatisticsInfo(HttpContext context, @QueryParam("startTime") String startTime,
            @QueryParam("endTime") String endTime, @QueryParam("vpnType") String vpnType) throws ServiceException;
}
