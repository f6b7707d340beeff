/*
 * Declares the test-management routes under /svc/sqm_network/v1/testmgr, each URL being the class
 * path joined with the method path. tests/{testType} alone serves GET, PUT, POST and DELETE, which
 * the framework tells apart by verb. Batch operations take their test ids as one idArray query
 * string, while save and update calls carry a TestVo in the JSON body. Only methods that declare
 * ServiceException pass that checked exception to callers.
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
import com.syberel.sqmipranservice.model.OperationResult;
import com.huawei.cloudsop.sqmipranservice.model.TestVo;
import com.huawei.cloudsop.sqmipranservice.model.ThresholdTestRel;
import com.huawei.cloudsop.sqmipranservice.model.VpnTest;

import java.util.List;
import java.util.Map;

/**
 * REST interface served by TestMgrResourceDelegateImpl. Routes as the website side calls them (app
 * TestMgrService, TestUtils, RTPService, DownLoadReqMgr, IndicatorFetcher, TraceCaculator,
 * NodebTopoService); the rest: the service prefix and the method name.
 */
@Path("/svc/sqm_network/v1/testmgr")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface TestMgrResourceDelegate {
    // POST with no body; the test ids travel in the testIdArray query string.
    @POST
    @Path("alive/{testType}")
    void alive(HttpContext context, @PathParam("testType") String testType,
            @QueryParam("testIdArray") String testIdArray);

    @GET
    @Path("getClientSDLFlags")
    Map<String, Boolean> getClientSDLFlags(HttpContext httpContext, @QueryParam("id") long id);

    @GET
    @Path("getNickNames")
    List<String> getNickNames(HttpContext httpContext, @QueryParam("testType") String testType);

    @POST
    @Path("onNeCollectorStart")
    String onNeCollectorStart(HttpContext context, @QueryParam("collectorIndex") int collectorIndex);

    // testType and testId come from the path, and urls from the query string.
    @POST
    @Path("ondemandtest/{testType}/{testId}")
    String createOndemandFromPeriodicTest(HttpContext context, @PathParam("testType") String testType,
            @PathParam("testId") long testId, @QueryParam("urls") String urls);

    @POST
    @Path("probeOnLine")
    String probeOnLine(HttpContext httpContext, @QueryParam("probeId") String probeId,
            @QueryParam("probeClass") String probeClass);

    // Deletes by an ids query string, while the next route takes a single testId in the path; the
    // extra path segment keeps the two apart.
    @DELETE
    @Path("rtptest/{testType}")
    void deleteRTPTests(HttpContext httpContext, @PathParam("testType") String testType, @QueryParam("ids") String ids);

    @DELETE
    @Path("rtptest/{testType}/{testId}")
    void deleteRTPTest(HttpContext httpContext, @PathParam("testType") String testType,
            @PathParam("testId") long testId) throws ServiceException;

    @POST
    @Path("synall")
    void synall(HttpContext httpContext);

    @GET
    @Path("getTelemetryInstanceCount")
    String getTelemetryInstanceCount(HttpContext httpContext) throws ServiceException;

    // Differs from getList below by the testList path prefix and by taking ownerId and idArray
    // instead of page.
    @GET
    @Path("testList/{testType}")
    String getTestList(HttpContext context, @PathParam("testType") String testType,
            @QueryParam("ownerId") String ownerId, @QueryParam("idArray") String idArray);

    @GET
    @Path("testids/{testType}")
    List<Long> getTestIds(HttpContext httpContext, @PathParam("testType") String testType);

    @GET
    @Path("tests/{testType}")
    String getList(HttpContext httpContext, @PathParam("testType") String testType, @QueryParam("page") String page);

    // Returns a string-to-string map, unlike getList, which returns one String for the same page
    // input.
    @GET
    @Path("twtest/{testType}")
    Map<String, String> getTwampList(HttpContext httpContext, @PathParam("testType") String testType,
            @QueryParam("page") String page);

    // Paging is given as the int query values curPageIndex and recNumPerPage, plus a keyName
    // string.
    @GET
    @Path("vpntest")
    VpnTest getVpnList(HttpContext context, @QueryParam("curPageIndex") int curPageIndex,
            @QueryParam("recNumPerPage") int recNumPerPage, @QueryParam("keyName") String keyName);

    // PUT on tests/{testType} updates from the TestVo body; saveTest below is the POST on the same
    // path.
    @PUT
    @Path("tests/{testType}")
    void updateTest(HttpContext httpContext, @PathParam("testType") String testType, TestVo testVo);

    // ownerId is a query parameter and the TestVo is the JSON body.
    @POST
    @Path("tests/{testType}")
    OperationResult saveTest(HttpContext context, @PathParam("testType") String testType,
            @QueryParam("ownerId") String ownerId, TestVo testVo);

    // isForceDelete is received as a String, not a boolean, and bound to the forceDelete
    // parameter.
    @DELETE
    @Path("tests/{testType}")
    String batchDeleteTest(HttpContext context, @PathParam("testType") String testType,
            @QueryParam("idArray") String idArray, @QueryParam("isForceDelete") String forceDelete);

    // Unlike batchDeleteTest, testType here is a query parameter rather than a path segment.
    @DELETE
    @Path("batchDeleteCycleTest")
    String batchDeleteCycleTest(HttpContext httpContext, @QueryParam("testType") String testType,
            @QueryParam("idArray") String idArray);

    // start, startall, stop and stopall are fixed segments after tests/{testType}, all under POST,
    // so they do not clash with GET tests/{testType}/{id}.
    @POST
    @Path("tests/{testType}/start")
    String batchStartTest(HttpContext context, @PathParam("testType") String testType,
            @QueryParam("idArray") String idArray);

    @POST
    @Path("tests/{testType}/startall")
    String startAll(HttpContext context, @PathParam("testType") String testType);

    @POST
    @Path("tests/{testType}/stop")
    String batchStopTest(HttpContext context, @PathParam("testType") String testType,
            @QueryParam("idArray") String idArray);

    @POST
    @Path("tests/{testType}/stopall")
    String stopAll(HttpContext context, @PathParam("testType") String testType);

    // The unannotated long array is read from the JSON body and testType from the query string.
    @POST
    @Path("batchQueryAppliedThresholds")
    ThresholdTestRel batchQueryAppliedThresholds(HttpContext context, @QueryParam("testType") String testType,
            long[] testIds) throws ServiceException;

    @PUT
    @Path("tests/{testType}/thresholdTemplate")
    void updateTestThresholdTemplate(HttpContext context, @PathParam("testType") String testType,
            @QueryParam("idArray") String idArray, @QueryParam("thresholdTemplateId") String thresholdTemplateId);

    @PUT
    @Path("tests/{testType}/nickname")
    void updateTestNickname(HttpContext context, @PathParam("testType") String testType,
            @QueryParam("idArray") String idArray, @QueryParam("nickname") String nickname);

    // Under GET, the second segment after tests/{testType} is bound as a long id.
    @GET
    @Path("tests/{testType}/{id}")
    String getTest(HttpContext httpContext, @PathParam("testType") String testType, @PathParam("id") long id);

    @GET
    @Path("getThresholdTestsMap")
    Map<String, List<Long>> getThresholdTestsMap(HttpContext httpContext, @QueryParam("testType") String testType);

    // Takes the query key testid in lower case, unlike testId on other routes.
    @GET
    @Path("getThresholdTestMap")
    String getThresholdTestMap(HttpContext httpContext, @QueryParam("testType") String testType,
            @QueryParam("testid") String testid);

    // Query parameters are matched by name, so the differing Java parameter order here and in
    // getTestInfoFromMgr does not change the URL.
    @GET
    @Path("getTestInfoFromService")
    Map<String, String> getTestInfoFromService(HttpContext httpContext, @QueryParam("testId") long testId,
            @QueryParam("testType") String testType) throws ServiceException;

    @GET
    @Path("getTestInfoFromMgr")
    Map<String, String> getTestInfoFromMgr(HttpContext httpContext, @QueryParam("testType") String testType,
            @QueryParam("testId") long testId) throws ServiceException;

    @PUT
    @Path("tests/{testType}/batchTest")
    void batchUpdateTest(HttpContext httpContext, @PathParam("testType") String testType, TestVo vo)
            throws ServiceException;

    // filterMap arrives as one query string; the literal qualifiedDelete segment comes before
    // testType.
    @DELETE
    @Path("tests/qualifiedDelete/{testType}")
    String batchDeleteQualifiedTest(HttpContext context, @PathParam("testType") String testType,
            @QueryParam("filterMap") String filterMap) throws ServiceException;

    @GET
    @Path("getCountGroupBySourceType")
    Map<String, Integer> getCountGroupBySourceType(HttpContext context, @QueryParam("sourceType") String sourceType)
            throws ServiceException;
}
