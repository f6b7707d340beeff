/*
 * Deploys and removes Y.1731 OAM tests on network devices. Deployment queries OAM config and
 * measure data per device once for the whole batch and builds an OamHolder for each test. Each
 * test then gets its OAM config, its OAM measures and, when creating, a performance monitor
 * instance, stopping at its first failing step. A failure is saved on the test record and marks
 * the VPN row undeployed. Removal can mark tests as deleting, deletes OAM measures only where no
 * successful test shares the device and MD/MA names, then runs performance instance operations
 * grouped by source device owner.
 */
package com.syberel.y1731.deploy.impl;

import com.huawei.sqm.network.y1731.ems.EthOAMLMDMMeasureInfo;
import com.huawei.sqm.network.y1731.ems.MDModel;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.syberel.sqmipranservice.model.Page;
import com.syberel.srv.network.testmgr.dao.VpnMapper;
import com.syberel.y1731.dao.TestCaseDao;
import com.syberel.y1731.deploy.inf.OamConfigService;
import com.syberel.y1731.deploy.inf.OamMeasureService;
import com.syberel.y1731.model.EnumTestStatus;
import com.syberel.y1731.model.ErrDetail;
import com.syberel.y1731.model.EvpnY1731Test;
import com.syberel.y1731.model.OamHolder;
import com.syberel.y1731.model.OamNodeType;
import com.syberel.y1731.model.RetInfo;
import com.syberel.y1731.model.TaskOperationCache;
import com.syberel.y1731.model.TestCaseOperation;
import com.syberel.y1731.util.PerfInsUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class Y1731TestDeployer {
    private static final Logger LOGGER = LoggerFactory.getLogger(Y1731TestDeployer.class);


    @Autowired
    protected MyBatisDao myBatisDao;

    @Autowired
    @Qualifier("oamConfigServiceImpl")
    private OamConfigService oamConfigService;

    @Autowired
    @Qualifier("oamMeasureServiceImpl")
    private OamMeasureService oamMeasureService;

    @Autowired
    private TestCaseDao testCaseDao ;

    @Autowired
    private Y1731PerfInstanceServiceImpl perfOp;

    /**
     * Always uses CREATE, so a performance monitor instance is also created for each test whose
     * OAM config and measures succeed.
     */
    public List<EvpnY1731Test> deploy(List<EvpnY1731Test> y1731Tests) {
        return deploy(y1731Tests, TestCaseOperation.CREATE);
    }

    /**
     * Changes the caller's list: tests that fail holder building (removed in dealOam) or
     * deployment are taken out of y1731Tests, so afterwards it holds only deployed tests, while
     * the returned list holds the failures.
     */
    private List<EvpnY1731Test> deploy(List<EvpnY1731Test> y1731Tests,  TestCaseOperation operate) {
        LOGGER.warn("y1731Tests:{}", JsonUtil.toJson(y1731Tests));
        // On null or empty input nothing is queried and an immutable empty list is returned.
        if (CollectionUtils.isEmpty(y1731Tests)) {
            LOGGER.warn("Deploy Y1731 Test failed, tests is empty, please check your code!");
            return Collections.emptyList();
        }

        List<EvpnY1731Test> failTests = new ArrayList<>(y1731Tests.size());
        //step 2. prepare all needed config
        Map<EvpnY1731Test, OamHolder> testHolderList = dealTestHolder(y1731Tests, failTests);
        //step 3. deploy the tool
        if (MapUtils.isEmpty(testHolderList)) {
            LOGGER.error("no test need to excuse, please check your inventory");
            return failTests;
        }
        //then we deploy the test
        for (Map.Entry<EvpnY1731Test, OamHolder> testHolder : testHolderList.entrySet()) {
            RetInfo retInfo = new RetInfo();
            if (!deployTestCase(operate, testHolder, retInfo)) {

                failTests.add(testHolder.getKey());
                // Removing from y1731Tests here does not disturb the loop, which iterates over the
                // map's entries, not the list.
                y1731Tests.remove(testHolder.getKey());
            }
        }

        return failTests;
    }

    private Map<EvpnY1731Test, OamHolder> dealTestHolder(List<EvpnY1731Test> tests, List<EvpnY1731Test> failTests) {

        //step 1. get needed Config from db
        Map<String, List<MDModel>> devUuid2Oam = oamConfigService.queryOamByDevUuid(tests);
        LOGGER.warn("Query Oam Config By DevUuid Result {}", JsonUtil.toJson(devUuid2Oam));
        Map<String, List<EthOAMLMDMMeasureInfo>> devUuid2OamMeasureReq = oamMeasureService.queryOamMeasureByDevUuid(tests);
        LOGGER.warn("Query Oam Measure By DevUuid Result: {}", JsonUtil.toJson(devUuid2OamMeasureReq));
        //预检测，如果获取的config有问题，那么记录错误信息
        if (MapUtils.isEmpty(devUuid2Oam) || MapUtils.isEmpty(devUuid2OamMeasureReq)) {
            for (EvpnY1731Test test : tests) {
                ErrDetail errDetail = new ErrDetail();
                errDetail.setErrMsg("The NCE-IP interface is abnormal. Please check the connectivity.");
                test.setErrorMsg(JsonUtil.toJson(errDetail));
                testCaseDao.updateY1731TestOam(test);
            }
        }

        return dealOam(tests, failTests, devUuid2Oam, devUuid2OamMeasureReq);
    }

    /**
     * Uses an explicit iterator so tests with no holder can be removed from the input list during
     * the loop; those go to failTests, the rest map to their holder.
     */
    private Map<EvpnY1731Test, OamHolder> dealOam(List<EvpnY1731Test> tests, List<EvpnY1731Test> failTests,
                                                                         Map<String, List<MDModel>> devUuid2Oam,
                                                                         Map<String, List<EthOAMLMDMMeasureInfo>> devUuid2OamMeasureReq) {
        Map<EvpnY1731Test, OamHolder> testHolderList = new HashMap<>(tests.size());

        for (Iterator<EvpnY1731Test> iter = tests.iterator(); iter.hasNext();) {
            EvpnY1731Test test = iter.next();
            //构建OamConfig
            OamHolder oamHolder = oamConfigService.generateOamHolder(test, devUuid2Oam);
            if (null == oamHolder) {
                LOGGER.warn("generate oam config failed, skip this test {}", JsonUtil.toJson(test));
                failTests.add(test);
                iter.remove();
                continue;
            }
            // 构建OamMeasure
            oamHolder.setCrtOamMeasures(oamMeasureService.computeOamMeasure(devUuid2OamMeasureReq, test));
            testHolderList.put(test, oamHolder);
        }
        return testHolderList;
    }

    //2.1 deploy OamConfig
    public boolean deployTestCase(TestCaseOperation operate, Map.Entry<EvpnY1731Test, OamHolder> testHolder, RetInfo retInfo) {
        EvpnY1731Test test = testHolder.getKey();
        OamHolder oamHolder = testHolder.getValue();
        // One mapper is fetched up front and shared by all three failure branches.
        VpnMapper vpnmapper = myBatisDao.getMapper(VpnMapper.class);

        //2.1.1 create oam
        LOGGER.error("[Y.1731]start deployOamConfig");
        if (!oamConfigService.deployOamConfig(oamHolder, test, retInfo)) {
            test.setErrorMsg(retInfo.getErrorMsg());
            test.setTestStatus(EnumTestStatus.FAILURE);
            testCaseDao.updateY1731TestOam(test);
            // Uses the ordinal of a different EnumTestStatus from the model one, so the stored
            // integer depends on that enum's declaration order.
            vpnmapper.updateY1731TestStatus(com.huawei.sqm.common.EnumTestStatus.UNDEPLOYED.ordinal(), getFailIds(test));
            LOGGER.error("create oam Config failed, stop fallow operation");
            return false;
        }

        //2.1.2 create oam Measure
        LOGGER.error("[Y.1731]start createOamMeasure");
        if (!oamMeasureService.createOamMeasure(oamHolder.getCrtOamMeasures(), test, retInfo)) {
            test.setErrorMsg(retInfo.getErrorMsg());
            test.setTestStatus(EnumTestStatus.FAILURE);
            testCaseDao.updateY1731TestOam(test);
            vpnmapper.updateY1731TestStatus(com.huawei.sqm.common.EnumTestStatus.UNDEPLOYED.ordinal(), getFailIds(test));
            LOGGER.error("create oam Measure failed, stop fallow operation");
            return false;
        }
        // CREATING with a cleared error is persisted before the performance step; if that step
        // fails, the record is overwritten with FAILURE.
        test.setErrorMsg("");
        test.setTestStatus(EnumTestStatus.CREATING);
        testCaseDao.updateY1731TestOam(test);

        // 3.2创建性能监控实例
        LOGGER.error("[Y.1731]start create PM");
        // Short-circuits: for any operation other than CREATE the performance instance call is
        // never made.
        if (TestCaseOperation.CREATE == operate
                && !perfOp.createPerformanceMonitorInstance(OamNodeType.SRC, test, retInfo)) {
            test.setTestStatus(EnumTestStatus.FAILURE);
            test.setErrorMsg(retInfo.getErrorMsg());
            testCaseDao.updateY1731TestOam(test);
            vpnmapper.updateY1731TestStatus(com.huawei.sqm.common.EnumTestStatus.UNDEPLOYED.ordinal(), getFailIds(test));
            LOGGER.error("create pw performance monitor instance failed, stop next operation");
            return false;
        }
        return true;
    }

    /**
     * Wraps the single id as a one-element string list, the form the VPN status update takes.
     */
    private List<String> getFailIds(EvpnY1731Test test) {
        List<String> failedIds = new ArrayList<>();
        failedIds.add(String.valueOf(test.getId()));
        return failedIds;
    }

    /**
     * Always returns an empty list whatever the outcome. Tests are marked DELETING only for
     * DELETE, before any removal is sent.
     */
    public List<EvpnY1731Test> undeploy(List<EvpnY1731Test> y1731Tests, TestCaseOperation testCaseOperation) {
        // 1 删除Oam上报
        if (testCaseOperation == TestCaseOperation.DELETE) {
            // 更新性能任务状态为取消申请中
            updateTestRunStatus(y1731Tests, EnumTestStatus.DELETING);
        }
        // 下发删除
        oamMeasureService.deleteOamMeasure(OamNodeType.DEST, dealY1731Tests(y1731Tests, OamNodeType.SRC));
        oamMeasureService.deleteOamMeasure(OamNodeType.SRC, dealY1731Tests(y1731Tests, OamNodeType.DEST));
        // 生成缓存分别删除实例
        List<TaskOperationCache> caches = PerfInsUtil.generateEvpnCache(y1731Tests, testCaseOperation);
        caches.stream()
                .forEach(cache -> perfOp.operatePerformanceMonitorInstance(cache,
                        y1731Tests.stream()
                                .filter(ele -> StringUtils.equals(ele.getSrcDevOwnerId(),
                                        cache.getSrcDeviceOwnerId())).collect(Collectors.toList())));
        return Collections.emptyList();
    }

    /**
     * Keeps a test only when both queries find no SUCCESS test with the same MD and MA names on
     * the chosen device, so a measure is deleted only when no successful test still shares it.
     * Each test costs two database queries.
     */
    private List<EvpnY1731Test> dealY1731Tests(List<EvpnY1731Test> y1731Tests, OamNodeType oamNodeType) {
        List<EvpnY1731Test> delY1731Tests = new ArrayList<>(y1731Tests.size());
        for (EvpnY1731Test evpnY1731Test : y1731Tests) {
            // Both pages query the same device UUID, picked by node type: one query matches it in
            // the source column, the other in the sink column.
            Page srcDevQryPage = getQryPageByDbSrcDev(oamNodeType, evpnY1731Test);
            Page dstDevQryPage = getQryPageByDbSinkDev(oamNodeType, evpnY1731Test);

            List<Map<String, String>> sameSuccTestsByDbSrcDev = testCaseDao.getY1731TestsByPage(srcDevQryPage);
            List<Map<String, String>> sameSuccTestsByDbSinkDev = testCaseDao.getY1731TestsByPage(dstDevQryPage);

            // Any row from either query leaves the test out of the deletion list.
            if (CollectionUtils.isEmpty(sameSuccTestsByDbSrcDev) && CollectionUtils.isEmpty(sameSuccTestsByDbSinkDev)) {
                delY1731Tests.add(evpnY1731Test);
            }
        }
        LOGGER.warn("delete tests oamNodeType {} y1731 info: {}", oamNodeType.name(), JsonUtil.toJson(delY1731Tests));
        return delY1731Tests;
    }

    /**
     * Fetches only the first page of 10 rows, which is enough because the caller checks only
     * emptiness. With source A and sink B, SRC sets srcDevUuid to A and DEST sets it to B.
     */
    private Page getQryPageByDbSrcDev(OamNodeType oamNodeType, EvpnY1731Test evpnY1731Test) {
        Page page = new Page();
        page.setCurPageIndex(0);
        page.setRecNumPerPage(10);
        page.setOrder("desc");
        Map<String, String> qryParaMap = new HashMap<>();
        String srcDevUuid = evpnY1731Test.getSrcDevUuid();
        String sinkDevUuid = evpnY1731Test.getSinkDevUuid();
        qryParaMap.put("srcDevUuid", OamNodeType.SRC.equals(oamNodeType) ? srcDevUuid : sinkDevUuid);
        String mdName = evpnY1731Test.getMdName();
        String maName = evpnY1731Test.getMaName();
        qryParaMap.put("mdName", mdName);
        qryParaMap.put("maName", maName);
        qryParaMap.put("testStatus", EnumTestStatus.SUCCESS.name());
        page.setQryParaMap(qryParaMap);
        return page;
    }

    /**
     * Same as the source-device query but fills the sinkDevUuid key: with source A and sink B, SRC
     * sets sinkDevUuid to A and DEST sets it to B.
     */
    private Page getQryPageByDbSinkDev(OamNodeType oamNodeType, EvpnY1731Test evpnY1731Test) {
        Page page = new Page();
        page.setCurPageIndex(0);
        page.setRecNumPerPage(10);
        page.setOrder("desc");
        Map<String, String> qryParaMap = new HashMap<>();
        String srcDevUuid = evpnY1731Test.getSrcDevUuid();
        String sinkDevUuid = evpnY1731Test.getSinkDevUuid();
        qryParaMap.put("sinkDevUuid", OamNodeType.SRC.equals(oamNodeType) ? srcDevUuid : sinkDevUuid);
        String mdName = evpnY1731Test.getMdName();
        String maName = evpnY1731Test.getMaName();
        qryParaMap.put("mdName", mdName);
        qryParaMap.put("maName", maName);
        qryParaMap.put("testStatus", EnumTestStatus.SUCCESS.name());
        page.setQryParaMap(qryParaMap);
        return page;
    }

    /**
     * On a null or empty list no update is issued; otherwise all ids are updated in one batch
     * call.
     */
    private void updateTestRunStatus(List<EvpnY1731Test> tests, EnumTestStatus instanceStatus) {
        if (!CollectionUtils.isEmpty(tests)) {
            testCaseDao.updateY1731TestStatus(tests.stream().map(EvpnY1731Test::getId).collect(Collectors.toList()),
                    instanceStatus);
        }
    }
}
