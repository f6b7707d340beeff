/*
 * Declares the event monitor REST routes. They cover the view lifecycle (start, stop, delete),
 * lookups keyed by view id, flow view id or event name, and test creation from a TestVo request
 * body. Most lookups return a plain String. getNodebAttachedTests returns a typed list and
 * queryImportIem returns a typed map.
 */
package com.huawei.cloudsop.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DELETE;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.model.EventMonitorTestDetail;
import com.syberel.sqmipranservice.model.OperationResult;
import com.huawei.cloudsop.sqmipranservice.model.TestVo;

import java.util.List;
import java.util.Map;

/**
 * REST interface served by EventmonitorTestServiceDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/app/sqm_network/v1/eventmonitor")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface EventmonitorTestServiceDelegate {
    // POST with no body; the view is chosen by the viewId query parameter.
    @POST
    @Path("startView")
    void startView(HttpContext context, @QueryParam("viewId") long viewId) throws ServiceException;

    // Counterpart of startView for the same viewId.
    @POST
    @Path("stopView")
    void stopView(HttpContext context, @QueryParam("viewId") long viewId) throws ServiceException;

    // Returns the view's test ids as a single String.
    @GET
    @Path("getTestIdsByView")
    String getTestIdsByView(HttpContext context, @QueryParam("viewId") long viewId) throws ServiceException;

    // testType comes from the query string and the TestVo from the JSON body.
    @POST
    @Path("createTest")
    OperationResult createTest(HttpContext context, @QueryParam("testType") String testType, TestVo test)
            throws ServiceException;

    // Threshold data of a view, returned as a String.
    @GET
    @Path("getThresholds")
    String getThresholds(HttpContext context, @QueryParam("viewId") long viewId) throws ServiceException;

    // Looks up by viewId; no name parameter is taken.
    @GET
    @Path("getUuidsByName")
    String getUuidsByName(HttpContext context, @QueryParam("viewId") long viewId) throws ServiceException;

    // Looks up by the event name given in the query string.
    @GET
    @Path("getEventMonitorByName")
    String getEventMonitorByName(HttpContext context, @QueryParam("eventName") String eventName)
            throws ServiceException;

    // Returns the view for viewId as a String.
    @GET
    @Path("getViewById")
    String getViewById(HttpContext context, @QueryParam("viewId") long viewId) throws ServiceException;

    // HTTP DELETE keyed by viewId; returns nothing.
    @DELETE
    @Path("delView")
    void delView(HttpContext context, @QueryParam("viewId") long viewId) throws ServiceException;

    // Maps a flowViewID to a view id, returned as a String.
    @GET
    @Path("getViewIdByFlow")
    String getViewIdByFlow(HttpContext context, @QueryParam("flowViewID") long flowViewID) throws ServiceException;

    // Takes no query parameters and returns a String.
    @GET
    @Path("getEventMonitors")
    String getEventMonitors(HttpContext context) throws ServiceException;

    // Keyed by flowViewID, like getViewIdByFlow.
    @GET
    @Path("getCustomizeInfo")
    String getCustomizeInfo(HttpContext context, @QueryParam("flowViewID") long flowViewID) throws ServiceException;

    // Needs both viewId and nodebInvId and returns typed EventMonitorTestDetail entries.
    @GET
    @Path("getNodebAttachedTests")
    List<EventMonitorTestDetail> getNodebAttachedTests(HttpContext context, @QueryParam("viewId") long viewId,
            @QueryParam("nodebInvId") String nodebInvId) throws ServiceException;

    // Returns a String-to-Boolean map for the given event name.
    @GET
    @Path("queryImportIem")
    Map<String, Boolean> queryImportIem(HttpContext context, @QueryParam("eventName") String eventName)
            throws ServiceException;

    // Takes the same parameters as createTest, under its own route.
    @POST
    @Path("createImportTest")
    OperationResult createImportTest(HttpContext context, @QueryParam("testType") String testType, TestVo test)
            throws ServiceException;
}
