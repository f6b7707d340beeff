/*
 * Declares the test management REST routes: create, save, update, start, stop and delete tests,
 * plus lookups of lists, thresholds and real-time results. The test type arrives as testType on
 * some routes and as testTypeStr on others. Batch routes take ids as one String named ids, idArray
 * or idArrayStr, rather than a list. Request bodies, where present, are TestVo.
 */
package com.huawei.cloudsop.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DELETE;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.PUT;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.OperationResult;
import com.huawei.cloudsop.sqmipranwebsite.model.RealtimeTest;
import com.huawei.cloudsop.sqmipranservice.model.TestVo;
import com.huawei.cloudsop.sqmipranwebsite.model.ThresholdTemplate;
import com.huawei.cloudsop.sqmipranservice.model.VpnTest;

import java.util.List;
import java.util.Map;

/**
 * REST interface served by TestMgrServiceDelegateImpl. Routes: the service prefix and the method
 * name.
 */
@Path("/app/sqm_network/v1/testmgr")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface TestMgrServiceDelegate {
    // POST that takes a periodic test id and returns a String.
    @POST
    @Path("createOndemandFromPeriodicTest")
    String createOndemandFromPeriodicTest(HttpContext context, @QueryParam("testType") String testType,
            @QueryParam("testId") long testId) throws ServiceException;

    // Real-time results for one test, as RealtimeTest entries.
    @GET
    @Path("getRtpResult")
    List<RealtimeTest> getRtpResult(HttpContext context, @QueryParam("testType") String testType,
            @QueryParam("testId") long testId) throws ServiceException;

    // Threshold templates available for a test type.
    @GET
    @Path("getThresholdTemplates")
    List<ThresholdTemplate> getThresholdTemplates(HttpContext context, @QueryParam("testType") String testType)
            throws ServiceException;

    // Test list returned as a String.
    @GET
    @Path("getList")
    String getList(HttpContext context, @QueryParam("testType") String testType) throws ServiceException;

    // TWAMP list returned as a String-to-String map.
    @GET
    @Path("getTwampList")
    Map<String, String> getTwampList(HttpContext context, @QueryParam("testType") String testType)
            throws ServiceException;

    // The paging values arrive as query parameters, and the result is one VpnTest page.
    @GET
    @Path("getVpnList")
    VpnTest getVpnList(HttpContext context, @QueryParam("curPageIndex") int curPageIndex,
            @QueryParam("recNumPerPage") int recNumPerPage) throws ServiceException;

    // PUT with the test in the body; returns nothing.
    @PUT
    @Path("updateTest")
    void updateTest(HttpContext context, @QueryParam("testTypeStr") String testTypeStr, TestVo test)
            throws ServiceException;

    // Unlike updateTest, this returns an OperationResult.
    @POST
    @Path("saveTest")
    OperationResult saveTest(HttpContext context, @QueryParam("testTypeStr") String testTypeStr, TestVo test)
            throws ServiceException;

    // forceDelete is a String query parameter, not a boolean.
    @DELETE
    @Path("batchDeleteTest")
    void batchDeleteTest(HttpContext context, @QueryParam("testTypeStr") String testTypeStr,
            @QueryParam("ids") String ids, @QueryParam("forceDelete") String forceDelete) throws ServiceException;

    // ids is a single String, and the route returns a String.
    @POST
    @Path("batchStartTest")
    String batchStartTest(HttpContext context, @QueryParam("testTypeStr") String testTypeStr,
            @QueryParam("ids") String ids) throws ServiceException;

    // Takes only the test type, with no ids.
    @POST
    @Path("startAll")
    String startAll(HttpContext context, @QueryParam("testType") String testType) throws ServiceException;

    // Counterpart of batchStartTest, with the same parameters.
    @POST
    @Path("batchStopTest")
    String batchStopTest(HttpContext context, @QueryParam("testTypeStr") String testTypeStr,
            @QueryParam("ids") String ids) throws ServiceException;

    // Counterpart of startAll.
    @POST
    @Path("stopAll")
    String stopAll(HttpContext context, @QueryParam("testType") String testType) throws ServiceException;

    // Applies one threshold template id to the tests named in idArray.
    @PUT
    @Path("updateTestThresholdTemplate")
    void updateTestThresholdTemplate(HttpContext context, @QueryParam("testTypeStr") String testTypeStr,
            @QueryParam("idArray") String idArray,
            @QueryParam("thresholdTemplateId") String thresholdTemplateId) throws ServiceException;

    // Applies one nickname to the tests named in idArray.
    @PUT
    @Path("updateTestNickname")
    void updateTestNickname(HttpContext context, @QueryParam("testTypeStr") String testTypeStr,
            @QueryParam("idArray") String idArray, @QueryParam("nickname") String nickname) throws ServiceException;

    // Fetches a single test by numeric id and returns it as a String.
    @GET
    @Path("getTest")
    String getTest(HttpContext context, @QueryParam("testTypeStr") String testTypeStr, @QueryParam("id") long id)
            throws ServiceException;

    // Takes a TestVo body plus idArrayStr naming the tests to update.
    @PUT
    @Path("batchUpdateTest")
    void batchUpdateTest(HttpContext context, @QueryParam("testTypeStr") String testTypeStr, TestVo vo,
            @QueryParam("idArrayStr") String idArrayStr) throws ServiceException;

    // DELETE keyed only by testType; no ids are passed.
    @DELETE
    @Path("batchDeleteQualifiedTest")
    void batchDeleteQualifiedTest(HttpContext context, @QueryParam("testType") String testType) throws ServiceException;
}
