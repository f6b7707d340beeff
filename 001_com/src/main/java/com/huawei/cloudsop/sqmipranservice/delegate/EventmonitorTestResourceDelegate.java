/*
 * Declares the event-monitor routes under /svc/sqm_network/v1/eventmonitor, each URL being the
 * class path joined with the method path, with bodies and replies carried as JSON. Several paths
 * are shared and told apart only by HTTP method, so changing one verb's path leaves the others
 * where they are. Query and path parameter names are case-sensitive and differ between methods,
 * for example flowViewId against flowViewID.
 */
package com.huawei.cloudsop.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DELETE;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.PUT;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.model.EventMonitor;
import com.huawei.cloudsop.sqmipranservice.model.EventMonitorCustomize;
import com.huawei.cloudsop.sqmipranservice.model.EventMonitorTestDetail;
import com.huawei.cloudsop.sqmipranservice.model.EventmonitorTest;
import com.syberel.sqmipranservice.model.OperationResult;
import com.huawei.cloudsop.sqmipranservice.model.TestVo;
import com.huawei.cloudsop.sqmipranservice.model.TestVoList;

import java.util.List;
import java.util.Map;

/**
 * REST interface served by EventmonitorTestResourceDelegateImpl. Routes as
 * EventmonitorTestServiceDelegateImpl and TwampTestTemplateProcessServiceImpl call them; the rest:
 * the service prefix and the method name.
 */
@Path("/svc/sqm_network/v1/eventmonitor")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface EventmonitorTestResourceDelegate {
    // Bound to the query key flowViewId with a lower-case d, unlike getViewIdByFlow and
    // getCustomizeInfo.
    @GET
    @Path("getAlarmByName")
    List<Long> getAlarmByName(HttpContext context, @QueryParam("flowViewId") long flowViewId);

    @GET
    @Path("getEventmonitorTest")
    List<EventmonitorTest> getEventmonitorTest(HttpContext context, @QueryParam("testType") String testType,
            @QueryParam("testId") long testId);

    // PUT with the view id in the path; start and stop are separate routes rather than one route
    // with a flag.
    @PUT
    @Path("start/{viewId}")
    void startView(HttpContext context, @PathParam("viewId") long viewId);

    @PUT
    @Path("stop/{viewId}")
    void stopView(HttpContext context, @PathParam("viewId") long viewId);

    @GET
    @Path("testIds")
    Map<String, List<Long>> getTestIdsByView(HttpContext context, @QueryParam("viewId") long viewId);

    // The unannotated TestVo parameter is read from the JSON request body; testType comes from the
    // path.
    @POST
    @Path("tests/{testType}")
    OperationResult saveEventmonitorTest(HttpContext context, @PathParam("testType") String testType, TestVo vo);

    @GET
    @Path("thresholds")
    Map<String, Double> getThresholds(HttpContext context, @QueryParam("viewId") long viewId);

    @GET
    @Path("uuids")
    List<String> getUuidsByName(HttpContext context, @QueryParam("viewId") long viewId);

    // GET on the bare view path looks up by eventName, while view/{viewId} below takes the id from
    // the path.
    @GET
    @Path("view")
    Map<String, Boolean> getEventMonitorByName(HttpContext context, @QueryParam("eventName") String eventName);

    @GET
    @Path("view/{viewId}")
    EventMonitor getViewById(HttpContext context, @PathParam("viewId") long viewId);

    // Same path as getViewById; only the DELETE verb selects this method.
    @DELETE
    @Path("view/{viewId}")
    void delView(HttpContext context, @PathParam("viewId") long viewId);

    // Expects the query key flowViewID in exactly this case.
    @GET
    @Path("viewId")
    Long getViewIdByFlow(HttpContext context, @QueryParam("flowViewID") long flowViewID);

    @GET
    @Path("views")
    List<EventMonitor> getEventMonitors(HttpContext context);

    @GET
    @Path("queryQualityTopNIndicatorInfo")
    Map<String, List<Map<String, String>>> queryQualityTopNIndicatorInfo(HttpContext context,
            @QueryParam("flowViewId") long flowViewId, @QueryParam("indicatorId") String indicatorId,
            @QueryParam("startTime") String startTime, @QueryParam("endTime") String endTime) throws ServiceException;

    // The path parameter is named flowViewID here, so the template and the annotation must change
    // together.
    @GET
    @Path("customize/{flowViewID}")
    List<EventMonitorCustomize> getCustomizeInfo(HttpContext context, @PathParam("flowViewID") long flowViewID)
            throws ServiceException;

    @GET
    @Path("nodebAttachedTests")
    List<EventMonitorTestDetail> getNodebAttachedTests(HttpContext context, @QueryParam("viewId") long viewId,
            @QueryParam("nodebInvId") String nodebInvId) throws ServiceException;

    @GET
    @Path("query/importIem")
    Map<String, Boolean> queryImportIem(HttpContext context, @QueryParam("eventName") String eventName)
            throws ServiceException;

    // eventName comes from the path and the whole TestVoList from the JSON body.
    @POST
    @Path("iemtemplate/save/{eventName}")
    OperationResult saveIemTemplate(HttpContext context, @PathParam("eventName") String eventName,
            TestVoList iemTestList) throws ServiceException;

    // Differs from saveEventmonitorTest only by the import prefix on the path; both take a TestVo
    // body.
    @POST
    @Path("import/tests/{testType}")
    OperationResult saveImportIem(HttpContext context, @PathParam("testType") String testType, TestVo vo)
            throws ServiceException;
}
