/*
 * Spring component that turns string request parameters into typed calls on the test manager
 * service and turns the results back into JSON or typed maps. Most methods parse the test type
 * with EnumTestType.valueOf and ID lists from JSON arrays of longs, then delegate. At startup it
 * registers a health-check URL with this bean as the callback, and that callback runs a full
 * inventory sync. The volatile isAlreadySync flag the sync sets decides whether onNeCollectorStart
 * does any work. Inventory is also resynced on demand by synall and after nickname changes.
 */
package com.huawei.cloudsop.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.delegate.TestMgrResourceDelegate;
import com.syberel.sqmipranservice.model.OperationResult;
import com.huawei.cloudsop.sqmipranservice.model.TestVo;
import com.huawei.cloudsop.sqmipranservice.model.ThresholdTestRel;
import com.huawei.cloudsop.sqmipranservice.model.VpnTest;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.network.test.TwampTestExt;
import com.huawei.sqm.platform.DependencyCallback;
import com.huawei.sqm.platform.DependencyMicroServiceCheckService;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.huawei.sqm.platform.persist.genericdao.Restrictions;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.syberel.srv.network.integrate.InventoryAdaptor;
import com.syberel.srv.network.testmgr.factory.TestMgrFactory;
import com.syberel.srv.network.testmgr.inf.ITestMgrService;
import com.syberel.srv.network.testmgr.mgr.TestMgr;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy(false)
public class TestMgrResourceDelegateImpl implements TestMgrResourceDelegate, DependencyCallback {

    private static final Logger LOGGER = LoggerFactory.getLogger(TestMgrResourceDelegateImpl.class);

    private static final String OK = "ok";

    private static final String NOK = "nok";

    @Autowired
    @Lazy
    private ITestMgrService service;

    @Autowired
    @Lazy
    private InventoryAdaptor inventoryAdaptor;

    @Autowired
    @Lazy
    private TestMgrFactory testMgrFactory;

    @Autowired
    private DependencyMicroServiceCheckService dependencyMicroServiceCheckService;

    /**
     * Written by callback and read by request threads, hence volatile; it stays false until a sync
     * succeeds, and until then onNeCollectorStart answers nok.
     */
    private volatile boolean isAlreadySync;

    @Autowired
    private GenericDao dao;

    /**
     * A failure to register the check URL is only logged and startup continues.
     */
    @PostConstruct
    public void init() {
        try {
            dependencyMicroServiceCheckService.addCheckUrl("/rest/trafficinvcollectorservice/v1/healthcheck", this);
        } catch (ServiceException e) {
            LOGGER.error("add Check url error, please check", e);
        }
    }

    // IPRAN需要测量两个功能对应的inventory全量同步一次
    @Override
    public boolean callback(String url) throws ServiceException {

        // The three sync calls run in order. A ServiceException from any of them skips the rest
        // and sets the flag false. Other exceptions propagate and leave the flag as it was.
        try {
            inventoryAdaptor.synFun(EnumTestType.TWAMP);
            inventoryAdaptor.synFun(EnumTestType.ICMPJITTER);
            inventoryAdaptor.synFrequency(EnumTestType.TWAMP);
            isAlreadySync = true;
        } catch (ServiceException e) {
            LOGGER.error("getGPInv error:ServiceException", e);
            isAlreadySync = false;
        }
        LOGGER.warn("------------ isAlreadySync {} ------------", isAlreadySync);
        return isAlreadySync;
    }

    @Override
    public void alive(HttpContext context, String testType, String testIdArray) {

        // testIdArray is a JSON array such as [1,2,3]. An unknown testType makes
        // EnumTestType.valueOf throw IllegalArgumentException, and this holds for every method
        // here that parses a type.
        service.alive(Arrays.asList(JsonUtil.fromJson(testIdArray, Long[].class)), EnumTestType.valueOf(testType));
    }

    @Override
    public Map<String, Boolean> getClientSDLFlags(HttpContext httpContext, long id) {
        // A JSON round-trip converts the service's result into a Map<String, Boolean> built from
        // the given generic pattern.
        return JsonUtil.fromJson(JsonUtil.toJson(service.getClientSDLFlags(id)), "{0}<{1},{2}>", Map.class, String.class, Boolean.class);
    }

    @Override
    public List<String> getNickNames(HttpContext httpContext, String testType) {
        return service.getNickNames(EnumTestType.valueOf(testType));
    }

    @Override
    public String onNeCollectorStart(HttpContext context, int collectorIndex) {
        if (!isAlreadySync) {
            return NOK;
        }
        // A one-thread pool runs the restart in the background, passing collectorIndex to every
        // test manager. Calling shutdown right after execute lets the queued task finish and then
        // ends the thread. The method returns ok without waiting for the tests to start.
        ExecutorService executors = SQMExecutors.newFixedThreadPool(1, "startTestsWhenNECollectorStart threadpool");
        executors.execute(() -> {
            Map<EnumTestType, TestMgr> testMgrs = testMgrFactory.getTestMgrs();
            for (TestMgr testmgr : testMgrs.values()) {
                // 根据测量类型执行任务
                testmgr.startTestsWhenNECollectorStart(collectorIndex);
            }
        });
        executors.shutdown();
        return OK;
    }

    @Override
    public String createOndemandFromPeriodicTest(HttpContext context, String testType, long testId, String urls) {

        return service.createOndemandFromPeriodicTest(testId, EnumTestType.valueOf(testType), urls);
    }

    @Override
    public String probeOnLine(HttpContext httpContext, String probeId, String probeClass) {
        // probeClass must name an EnumProbeClass constant; the answer is ok whenever the service
        // call returns without throwing.
        service.probeOnLine(probeId, EnumProbeClass.valueOf(probeClass));
        return OK;
    }

    @Override
    public void deleteRTPTests(HttpContext httpContext, String testType, String ids) {
        service.deleteRTPTests(EnumTestType.valueOf(testType), Arrays.asList(JsonUtil.fromJson(ids, Long[].class)));
    }

    @Override
    public void deleteRTPTest(HttpContext httpContext, String testType, long testId) throws ServiceException {
        service.deleteRTPTest(testId, EnumTestType.valueOf(testType));
    }

    // 手动全量同步，将inventory中的数据重新同步到测量中
    @Override
    public void synall(HttpContext httpContext) {
        // Full inventory sync for both measured types, TWAMP first, on the request thread.
        inventoryAdaptor.synInv(EnumTestType.TWAMP);
        inventoryAdaptor.synInv(EnumTestType.ICMPJITTER);
    }

    @Override
    public String getTelemetryInstanceCount(HttpContext httpContext) throws ServiceException {
        // Wraps the count in a one-entry JSON object under the key totals.
        Map<String, Object> resultMap = new HashMap<>(1);
        resultMap.put("totals", service.getTelemetryInstanceCount());
        return JsonUtil.toJson(resultMap);
    }

    @Override
    public String getTestList(HttpContext context, String testType, String ownerId, String idArray) {
        List<? extends Test> list = service.getTestList(EnumTestType.valueOf(testType), ownerId,
               Arrays.asList(JsonUtil.fromJson(idArray, Long[].class)));

        String jsonStr = JsonUtil.toJson(list, "{0}<{1}>", List.class, Test.class);

        // Only for TWAMP tests with a non-empty ownerId: the JSON is parsed again into maps, the
        // @class entry is removed from each, and senderId is set to the sessionId of the
        // TwampTestExt row with the same id. IDs are compared as strings, so 42 from the map and
        // 42L from the row match. Rows are looked up by idArray.
        if (EnumTestType.TWAMP == EnumTestType.valueOf(testType) && !StringUtils.isEmpty(ownerId)) {
            List<Map<String, Object>> lst = JsonUtil.fromJson(jsonStr, "{0}<{1}<{2},{3}>>", List.class, Map.class, String.class, Object.class);
            List<TwampTestExt> exts = dao.findByCriteria(TwampTestExt.class,
                Restrictions.inCriterion("id", Arrays.asList(JsonUtil.fromJson(idArray, Long[].class))));
            Iterator<Map<String, Object>> iter = lst.iterator();
            while (iter.hasNext()) {
                Map<String,Object> next = iter.next();
                next.remove("@class");
                // Each test scans every ext row; a test without a matching row gets no senderId.
                for (TwampTestExt ext : exts) {
                    if (String.valueOf(next.get("id")).equals(String.valueOf(ext.getId()))) {
                        next.put("senderId", ext.getSessionId());
                    }
                }
            }

            return JsonUtil.toJson(lst);
        }
        return jsonStr;
    }

    @Override
    public List<Long> getTestIds(HttpContext httpContext, String testType) {
        // A JSON round-trip converts the service's ID collection into a List<Long>.
        return JsonUtil.fromJson(JsonUtil.toJson(service.getTestIds(EnumTestType.valueOf(testType), httpContext)), "{0}<{1}>", List.class, Long.class);
    }

    @Override
    public String getList(HttpContext httpContext, String testType, String page) {
        return JsonUtil.toJson(service.getList(EnumTestType.valueOf(testType), JsonUtil.fromJson(page, Page.class)));
    }

    @Override
    public Map<String, String> getTwampList(HttpContext httpContext, String testType, String page) {
        return service.getTwampList(EnumTestType.valueOf(testType), JsonUtil.fromJson(page, Page.class));
    }

    @Override
    public VpnTest getVpnList(HttpContext context, int curPageIndex, int recNumPerPage, String keyName) {
        // keyName carries the JSON page filter; the explicit paging arguments then replace its
        // page index and page size.
        Page page = JsonUtil.fromJson(keyName, Page.class);
        page.setCurPageIndex(curPageIndex);
        page.setRecNumPerPage(recNumPerPage);
        return service.getVpnList(page);
    }

    @Override
    public void updateTest(HttpContext httpContext, String testType, TestVo testVo) {
        // Copies same-named properties from the request model into the service-layer TestVo.
        com.huawei.sqm.network.vo.TestVo newVo = new com.huawei.sqm.network.vo.TestVo();
        BeanUtils.copyProperties(testVo, newVo);

        service.updateTest(EnumTestType.valueOf(testType), newVo);

    }

    @Override
    public OperationResult saveTest(HttpContext context, String testType, String ownerId, TestVo testVo) {
        com.huawei.sqm.network.vo.TestVo newVo = new com.huawei.sqm.network.vo.TestVo();
        BeanUtils.copyProperties(testVo, newVo);
        // senderType is converted between the two enum types by name, so it must be non-null and
        // its name must exist in EnumSenderType, else name() or valueOf throws.
        newVo.setSenderType(EnumSenderType.valueOf(testVo.getSenderType().name()));

        com.huawei.sqm.common.OperationResult optRst = service.saveTest(EnumTestType.valueOf(testType), ownerId, newVo);

        // A JSON round-trip converts the service result into the request-facing OperationResult.
        return JsonUtil.fromJson(JsonUtil.toJson(optRst), OperationResult.class);
    }

    @Override
    public String batchDeleteTest(HttpContext context, String testType, String idArray, String forceDelete) {

        // forceDelete counts as true only for the string true in any letter case; null or any
        // other value means a normal delete.
        return JsonUtil.toJson(service.batchDeleteTest(EnumTestType.valueOf(testType),
                Arrays.asList(JsonUtil.fromJson(idArray, Long[].class)), StringUtils.equalsIgnoreCase(forceDelete, "true")));
    }

    @Override
    public String batchDeleteCycleTest(HttpContext httpContext, String testType, String idArray) {
        return JsonUtil.toJson(service.batchDeleteCycleTest(EnumTestType.valueOf(testType),
            Arrays.asList(JsonUtil.fromJson(idArray, Long[].class))));
    }

    @Override
    public String batchStartTest(HttpContext context, String testType, String idArray) {
        return JsonUtil.toJson(
            service.batchStartTest(EnumTestType.valueOf(testType), Arrays.asList(JsonUtil.fromJson(idArray, Long[].class))));
    }

    @Override
    public String startAll(HttpContext context, String testType) {
        return JsonUtil.toJson(service.startAll(EnumTestType.valueOf(testType)));
    }

    @Override
    public String batchStopTest(HttpContext context, String testType, String idArray) {
        return JsonUtil.toJson(
            service.batchStopTest(EnumTestType.valueOf(testType), Arrays.asList(JsonUtil.fromJson(idArray, Long[].class))));
    }

    @Override
    public String stopAll(HttpContext context, String testType) {
        return JsonUtil.toJson(service.stopAll(EnumTestType.valueOf(testType)));
    }

    @Override
    public ThresholdTestRel batchQueryAppliedThresholds(HttpContext context, String testType, long[] testIds) throws ServiceException {
        ThresholdTestRel rel = new ThresholdTestRel();
        // Boxes the primitive IDs into a List<Long> and copies the service's threshold-to-tests
        // map into the new result object.
        rel.getThresholdId2TestIdStructLstMap()
           .putAll(service.batchQueryAppliedThresholds(EnumTestType.valueOf(testType),
               Arrays.stream(testIds).mapToObj(Long::valueOf).collect(Collectors.toList())));

        return rel;
    }

    @Override
    public void updateTestThresholdTemplate(HttpContext context, String testType, String idArray, String thresholdTemplateId) {
        service.updateTestThresholdTemplate(EnumTestType.valueOf(testType), Arrays.asList(JsonUtil.fromJson(idArray, Long[].class)), thresholdTemplateId);
    }

    @Override
    public void updateTestNickname(HttpContext context, String testType, String idArray, String nickname) {
        service.updateTestNickname(EnumTestType.valueOf(testType), Arrays.asList(JsonUtil.fromJson(idArray, Long[].class)), nickname);
        // Runs a full inventory sync for the same test type after the rename, on the calling
        // thread.
        inventoryAdaptor.synInv(EnumTestType.valueOf(testType));
    }

    @Override
    public String getTest(HttpContext httpContext, String testType, long id) {
        return JsonUtil.toJson(service.getTest(EnumTestType.valueOf(testType), id));
    }

    @Override
    public Map<String, List<Long>> getThresholdTestsMap(HttpContext httpContext, String testType) {
        return service.getThresholdTestsMap(EnumTestType.valueOf(testType));
    }

    @Override
    public String getThresholdTestMap(HttpContext httpContext, String testType, String testid) {
        return JsonUtil.toJson(service.getThresholdByTestId(EnumTestType.valueOf(testType), testid));
    }

    @Override
    public Map<String, String> getTestInfoFromService(HttpContext httpContext, long testId, String testType) throws ServiceException {
        // Reads test info through the service layer, while getTestInfoFromMgr reads it from the
        // manager the factory returns for the type. Both flatten the result into a string map by
        // JSON round-trip.
        return JsonUtil.fromJson(JsonUtil.toJson(service.getTestInfo(testId, EnumTestType.valueOf(testType))), "{0}<{1},{2}>", Map.class, String.class,
            String.class);
    }

    @Override
    public Map<String, String> getTestInfoFromMgr(HttpContext httpContext, String testType, long testId) throws ServiceException {

        return JsonUtil.fromJson(JsonUtil.toJson(testMgrFactory.get(EnumTestType.valueOf(testType)).getTestInfo(testId)), "{0}<{1},{2}>", Map.class,
            String.class, String.class);
    }

    @Override
    public void batchUpdateTest(HttpContext httpContext, String testType, TestVo vo) throws ServiceException {
        com.huawei.sqm.network.vo.TestVo newVo;
        try {
            // The vo argument is not read. The request body is parsed as UTF-8 JSON into the
            // service-layer TestVo, and its testExt and idArray drive the update. A read failure
            // becomes a ServiceException with no message or cause.
            newVo = JsonUtil.fromReader(new InputStreamReader(httpContext.getHttpServletRequest()
                    .getInputStream(), StandardCharsets.UTF_8), com.huawei.sqm.network.vo.TestVo.class);
        } catch (IOException e) {
            throw new ServiceException();
        }
        service.batchUpdateTest(EnumTestType.valueOf(testType), newVo.getTestExt(), newVo.getIdArray());
    }

    @Override
    public String batchDeleteQualifiedTest(HttpContext context, String testType, String filterMap) throws ServiceException {
        // filterMap is a JSON object of string keys and values passed as the filter; the method
        // always answers an empty string.
        service.batchDeleteQualifiedTest(context, EnumTestType.valueOf(testType),
            JsonUtil.fromJson(filterMap, "{0}<{1},{2}>", Map.class, String.class, String.class));
        return "";
    }

    @Override
    public Map<String, Integer> getCountGroupBySourceType(HttpContext context, String sourceType) throws ServiceException {
        // sourceType must name an EnumProbeClass constant.
        return service.getCountGroupBySourceType(EnumProbeClass.valueOf(sourceType));
    }
}
