/*
 * Handles network tests such as TWAMP and ICMP jitter for the web layer: it checks user area
 * rights and input, forwards create, list, update, delete, start, stop and deploy requests to the
 * backend test-manager REST endpoints through RestSender, and records an operation-log entry for
 * each affected test. Most write methods follow one flow: a per-id area check through
 * validateTestArea, the REST call, parsing of the returned tests as TestLogVo, then one
 * WriteOperLog entry per test built from processDefaultParams. When no test rows come back, a
 * single failure entry is written through OperLogUtils instead. The validators in validatorMap
 * must be supplied through setValidatorMap before saveTest, updateTest or batchUpdateTest can
 * succeed. Create logs and the startAll/stopAll logs are written on the shared OPERLOGEXE pool,
 * and TWAMP deployment runs on a one-thread scheduled executor.
 */
package com.syberel.app.network.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.base.Strings;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.model.VpnTest;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.EnumTestStatus;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.network.test.TwampTest;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.platform.deploy.EnumDeployType;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.southapi.forward.utils.JudgeSceneUtil;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.huawei.sqm.uiframework.security.AreaFilter;
import com.huawei.sqm.util.CodecUtils;
import com.huawei.sqm.util.QueryUtils;
import com.syberel.app.network.adaptor.DataEmptyUtil;
import com.syberel.app.network.testmgr.inf.ITestMgrService;
import com.syberel.app.network.vo.TestListVo;
import com.syberel.app.network.vo.TestLogVo;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.srv.network.testdeployer.SuperTestDeployMgr;
import com.syberel.srv.network.testmgr.dao.TestMapper;
import com.syberel.srv.network.testmgr.factory.TestMgrFactory;
import com.syberel.srv.network.testmgr.mgr.TestMgr;
import com.utraffic.cbb.common.util.HttpContextUtil;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.pubbean.threshold.ThresholdTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * Description: 网络类自定义测试业务逻辑接口实现
 *
 */
public class TestMgrService implements ITestMgrService {
    private static final Logger LOGGER = LoggerFactory.getLogger(TestMgrService.class);

    /**
     * Query-parameter key under which the request's Page is sent to the list endpoints of getList,
     * getTwampList and getInvList.
     */
    private static final String PAGE = "page";

    /**
     * Timeout passed to RestSender.post for the startall and stopall calls only; every other call
     * uses RestSender's default.
     */
    private static final int TIME_OUT = 600000;

    /**
     * Static, so one pool of 10 threads is shared by every instance; saveTest, startAll and
     * stopAll hand their operation-log writes to it so the request does not wait on logging.
     */
    private static final ExecutorService OPERLOGEXE;

    /**
     * Maps a test type to the "type" parameter sent when threshold templates are fetched; only
     * TWAMP and ICMPJITTER have entries, so any other type sends a null type.
     */
    private static final Map<EnumTestType, Integer> RESOURCEMAP = new HashMap<>(0);

    /**
     * Read once when the class loads, so a change in scene after start-up is not seen; deploy uses
     * it to pick between the south-API path and the local deploy path.
     */
    private static final boolean IS_SUPER = JudgeSceneUtil.isSuper();

    static {
        OPERLOGEXE = SQMExecutors.newFixedThreadPool(10, "saveTestOperLog");
        RESOURCEMAP.put(EnumTestType.TWAMP, 3020);
        RESOURCEMAP.put(EnumTestType.ICMPJITTER, 3030);
    }

    /**
     * Holds one validator per test type and starts empty. saveTest leaves its result failed for a
     * type with no entry, and updateTest and batchUpdateTest return early for one.
     */
    private final ConcurrentMap<EnumTestType, TestValidator> validatorMap = new ConcurrentHashMap<>(0);

    /**
     * A single thread, so deployments submitted by deploy run one after another in submission
     * order rather than in parallel.
     */
    private final ScheduledExecutorService scheduledExecutorService
            = SQMExecutors.newScheduledThreadPool(1, "DeployTwampTest");

    @Autowired
    private MyBatisDao myBatisDao;

    /**
     * Injected lazily, so the bean is resolved on first use; it is used only on the super-scene
     * branch of deploy.
     */
    @Autowired
    @Lazy
    private SuperTestDeployMgr superTestDeployMgr;

    /**
     * Receives the id of each newly created on-demand test so its results can be collected; used
     * by addRtpTest2Buff and createOndemandFromPeriodicTest.
     */
    @Autowired
    @Lazy
    private RTPService rtpService;

    /**
     * Supplies the TWAMP TestMgr that deploy uses to load tests and to run the deployment.
     */
    @Autowired
    @Lazy
    private TestMgrFactory testMgrFactory;

    /**
     * Merges into the existing map rather than replacing it: an entry for a type already present
     * is overwritten and all other entries are kept.
     */
    public void setValidatorMap(Map<EnumTestType, TestValidator> validatorMap) {
        this.validatorMap.putAll(validatorMap);
    }

    /**
     * Creates a test: decodes the device names, runs all four validator checks, posts the TestVo
     * to the backend, registers an on-demand test with rtpService and always queues an operation
     * log. It returns the backend's result, or a failed result when validation or the call fails.
     */
    @Override
    public OperationResult saveTest(EnumTestType testType, TestVo vo, HttpContext context) {
        OperationResult operResult = new OperationResult();
        // Starts as failed, so a type with no validator never reaches the REST call and is
        // reported as a failure.
        operResult.setSuccess(false);
        // Decodes the names in place before validation, so the validators, the backend and the
        // later log entries all see the decoded names.
        unEscapeTestVo(vo);
        final TestValidator validator = validatorMap.get(testType);
        if (validator != null) {
            try {
                validator.validateNickName(vo.getNickName());
                validator.validateSrcDevice(vo, context);
                validator.validateTargetDevice(vo, context);
                validator.validateCreateTest(vo);
                operResult.setSuccess(true);
            } catch (SqmException e) {
                LOGGER.error("save {} error, validator fail.", testType, e);
                // A validator exception can carry its own result with a message; that result is
                // returned so the caller sees it, otherwise the generic failed result is kept.
                if (null != e.getOperResult()) {
                    operResult = e.getOperResult();
                }
            }
        }

        if (operResult.isSuccess()) {
            try {
                // An on-demand test with no callback URL gets the default result path, the same
                // one createOndemandFromPeriodicTest sends.
                if (vo.getSenderType() == EnumSenderType.ONDEMAND && StringUtils.isEmpty(vo.getUrls())){
                    vo.setUrls("/rest/app/sqm_network/v1/rtp/result");
                }
                // The backend result replaces the local one; on success its msg holds the new ids
                // as a JSON array, which addRtpTest2Buff reads.
                operResult = RestSender.postParamWithBody(
                        "/rest/svc/sqm_network/v1/testmgr/tests/" + testType, vo,
                        OperationResult.class);

                addRtpTest2Buff(testType, vo, operResult);
            } catch (ServiceException e) {
                LOGGER.error("save {} error", testType, e);
                // On a transport failure the result object is still the validator's successful
                // one, so it is set to failed here so that the log and the caller see the failure.
                operResult.setSuccess(false);
            }
        }
        if (operResult.isSuccess()) {
            LOGGER.info("save {} success, TestVo = {}", testType, JsonUtil.toJson(vo));
        } else {
            LOGGER.error("save {} failed, TestVo = {}", testType, JsonUtil.toJson(vo));
        }

        // Runs whatever the outcome, so every create attempt is logged as success or failure.
        excuteThread(testType, vo, context, operResult);
        return operResult;
    }

    /**
     * Queues the create logs on OPERLOGEXE. The login address, user name, locale and success flag
     * are read on the calling thread before the hand-off, because the pool thread has no access to
     * the request. One entry is written for each source-target pair; for example, 2 source devices
     * and 3 targets give 6 entries.
     */
    private void excuteThread(EnumTestType testType, TestVo vo, HttpContext context, OperationResult operResult) {

        final String localAddress = HttpContextUtil.getLoginAddress(context);
        final String userName = HttpContextUtil.getUserName(context);
        final TestVo voLog = vo;
        final boolean successedLog = operResult.isSuccess();
        // Taken here rather than inside the lambda so the log messages use the locale of the
        // request that created the test.
        final Locale loc = ResourceUtil.getRequestLocale();
        OPERLOGEXE.execute(() -> {
            final String operName = ResourceUtil.getMessage("com.syberel.app.network.create" + testType.getName(), loc);
            final String actionName = ResourceUtil.getMessage("com.syberel.app.network.save", loc);

            for (Map<String, String> srcDevice : voLog.getSrcDevices()) {
                for (Map<String, String> targetAdd : voLog.getTargetAdds()) {
                    TestLogVo tLogvo = new TestLogVo();
                    tLogvo.setNickName(voLog.getNickName());
                    tLogvo.setSenderType(voLog.getSenderType());
                    tLogvo.setSrcDeviceName(srcDevice.get("srcDeviceName"));
                    tLogvo.setSrcDeviceIFName(srcDevice.get("srcDeviceIFName"));
                    tLogvo.setSourceAddress(srcDevice.get("sourceAddress"));
                    tLogvo.setTargetName(targetAdd.get("targetName"));
                    tLogvo.setTargetAddress(targetAdd.get("targetAddress"));

                    Map<String, String> paraMap = new HashMap<>(0);
                    paraMap.put("successed", String.valueOf(successedLog));
                    paraMap.put("operName", operName);
                    paraMap.put("actionName", actionName);
                    paraMap.put("testType", testType.getName());
                    // Marks a log entry as big flow only for an on-demand TWAMP test whose
                    // twampPeriod extension is ZERO_POINT_ONE; that branch reads getTestExt, so
                    // such a vo must carry its extension map.
                    boolean isBigFlow = testType == EnumTestType.TWAMP
                            && EnumSenderType.ONDEMAND == voLog.getSenderType()
                            && "ZERO_POINT_ONE".equals(voLog.getTestExt().get("twampPeriod")) ;
                    tLogvo.setBigFlow(isBigFlow);
                    WriteOperLog.addOperationLog(localAddress, userName, paraMap, tLogvo);
                }
            }
        });
    }

    /**
     * Registers a new on-demand test with rtpService. Continual tests and failed or null results
     * are ignored. On success, msg is parsed as a long array and only the first id is used: a msg
     * of [42, 43] registers test 42 and nothing else.
     */
    private void addRtpTest2Buff(EnumTestType testType, TestVo vo,
                                 OperationResult operResult) {
        if (vo.getSenderType() != EnumSenderType.ONDEMAND) {
            return;
        }
        if (operResult == null || !operResult.isSuccess()) {
            return;
        }
        long[] ids = JsonUtil.fromJson(operResult.getMsg(), long[].class);
        if (ArrayUtils.isNotEmpty(ids)) {
            rtpService.addTest(testType, ids[0]);
        }
    }

    /**
     * Returns the backend's test list JSON for one type, or null. Admins see all tests. Other
     * users must have area info, and the page is limited to the resource ids of their area: NE ids
     * taken from the keys of the NE map and probe ids taken from the values of the ExternalProbe
     * map.
     */
    @Override
    public String getList(EnumTestType testType, HttpContext context) {
        try {
            boolean admin = AreaFilter.isAdmin(context);
            String areaInfo = AreaFilter.getAreaInfo(context);
            if (!admin && areaInfo == null) {
                return null;
            }
            Page page = QueryUtils.getPage(context);
            if (!admin) {
                Collection<String> values = new ArrayList<>(0);
                // NE ids are the map keys while external probe ids are the map values;
                // checkTestArea uses the same split when it checks a single test.
                Collection<String> neValues = AreaFilter.getIdMap(areaInfo, "NE").keySet();
                Collection<String> proValues = AreaFilter.getIdMap(areaInfo, "ExternalProbe").values();
                if (CollectionUtils.isNotEmpty(neValues)) {
                    values.addAll(neValues);
                }
                if (CollectionUtils.isNotEmpty(proValues)) {
                    values.addAll(proValues);
                }
                // A non-admin user whose area holds no NE and no probe gets null rather than an
                // empty list, and no backend call is made.
                if (values.isEmpty()) {
                    return null;
                }
                page.setResIdList(new ArrayList<>(values));
            }
            Map<String, Object> param = new HashMap<>(0);
            param.put(PAGE, page);
            return RestSender.get("/rest/svc/sqm_network/v1/testmgr/tests/" + testType.name(), param);
        } catch (ServiceException e) {
            LOGGER.error("getList", e);
            return null;
        }
    }

    /**
     * Applies the same area filtering as getList, but calls the twtest endpoint and parses the
     * reply into a String-to-String map; it returns null on denial or on a transport failure.
     */
    @Override
    public Map<String, String> getTwampList(EnumTestType testType, HttpContext context) {
        try {
            boolean admin = AreaFilter.isAdmin(context);

            String areaInfo = AreaFilter.getAreaInfo(context);

            if (!admin && (areaInfo == null)) {
                return null;
            }
            Page page = QueryUtils.getPage(context);
            if (!admin) {
                Collection<String> values = new ArrayList<>(0);

                Collection<String> neValues = AreaFilter.getIdMap(areaInfo, "NE").keySet();
                Collection<String> proValues = AreaFilter.getIdMap(areaInfo, "ExternalProbe").values();
                if (CollectionUtils.isNotEmpty(neValues)) {
                    values.addAll(neValues);
                }
                if (CollectionUtils.isNotEmpty(proValues)) {
                    values.addAll(proValues);
                }
                if (values.isEmpty()) {
                    return null;
                }
                page.setResIdList(new ArrayList<>(values));
            }
            Map<String, Object> param = new HashMap<>(0);
            param.put(PAGE, page);
            String mapString = RestSender.get("/rest/svc/sqm_network/v1/testmgr/twtest/" + testType.name(), param);

            // The anonymous-free subclass TmpTypeReference keeps the generic Map<String, String>
            // type so the values are deserialised as strings.
            return JSON.parseObject(mapString, new TmpTypeReference());
        } catch (ServiceException e) {
            LOGGER.error("getTwampList", e);
            return null;
        }

    }

    /**
     * Fetches VPN tests with no area filtering. The Page goes under keyName while the page index
     * and page size are sent as separate parameters, and the reply is bound to VpnTest, or null on
     * a transport failure.
     */
    @Override
    public VpnTest getVpnList(HttpContext context, int curPageIndex, int recNumPerPage) {
        try {
            Page page = QueryUtils.getPage(context);
            Map<String, Object> param = new HashMap<>(0);
            param.put("keyName", page);
            param.put("curPageIndex", curPageIndex);
            param.put("recNumPerPage", recNumPerPage);
            String mapString = RestSender.get("/rest/svc/sqm_network/v1/testmgr/vpntest", param);

            return JSON.parseObject(mapString, VpnTest.class);
        } catch (ServiceException e) {
            LOGGER.error("getVpnList", e);
            return null;
        }

    }

    /**
     * Fetches from the testsInv endpoint with only the request's Page and no area filtering; it
     * returns the raw JSON, or null on failure.
     */
    @Override
    public String getInvList(EnumTestType testType, HttpContext context)
    {
        try {
            Page page = QueryUtils.getPage(context);
            Map<String, Object> param = new HashMap<>(0);
            param.put(PAGE, page);
            return RestSender.get("/rest/svc/sqm_network/v1/testmgr/testsInv/" + testType.name(), param);
        } catch (ServiceException e) {
            LOGGER.error("getInvList", e);
            return null;
        }
    }

    /**
     * Deletes the given tests after an area check on each id. forceDelete is passed through
     * unchanged as isForceDelete. The backend returns the deleted tests, and each gets its own log
     * entry; if none can be read, a single failed log is written.
     */
    @Override
    public void batchDeleteTest(EnumTestType testtype, Long[] idArray, HttpContext context, String forceDelete) {
        OperationResult opRst = new OperationResult();
        opRst.setSuccess(false);

        // Marks the result successful only for a non-empty id array whose every id passes the area
        // check; a denied id throws SqmException before anything is deleted.
        idArrayIsEmpty(testtype, idArray, context, opRst);

        TestLogVo[] vos = null;
        Map<String, Object> param = new HashMap<>(0);
        param.put("idArray", idArray);
        param.put("isForceDelete", forceDelete);
        if (opRst.isSuccess()) {
            try {
                String resJson = RestSender.delete("/rest/svc/sqm_network/v1/testmgr/tests/" + testtype, param, String.class);
                // The delete reply is a JSON array of the removed tests, used only to build the
                // per-test log entries.
                vos = JsonUtil.fromJson(resJson, TestLogVo[].class);
            } catch (ServiceException e) {
                LOGGER.error("batchDelete {}{} error, RestSender delete failed",
                             testtype, Arrays.toString(idArray), e);
                opRst.setSuccess(false);
            }
        }


        final Locale loc = ResourceUtil.getRequestLocale();
        final String operName = ResourceUtil.getMessage("com.syberel.app.network.delete" + testtype.getName(), loc);
        // Null when the id array was empty, the delete call failed, or the reply could not be
        // parsed; in all three cases one failed entry with the generic delete-failure message is
        // written.
        if (vos == null) {
            String sourceName = ResourceUtil.getMessage("com.syberel.app.network." + testtype.getName(), loc);
            OperLogUtils.writeLog(context,
                                  false,
                                  operName,
                                  sourceName,
                                  ResourceUtil.getMessage("com.syberel.app.network.deleteFail", loc));
            return;
        }

        // The request payload can carry a testFlag that relabels the log entries below.
        Map<String, String> map = TestUtils.readPayLoad(context);

        final String localAddress = HttpContextUtil.getLoginAddress(context);
        final String userName = HttpContextUtil.getUserName(context);
        final String actionName = ResourceUtil.getMessage("com.syberel.app.network.delete", loc);
        for (TestLogVo tLogVo : vos) {
            Map<String, String> paraMap = processDefaultParams(testtype, opRst, operName, actionName);
            // The testFlag request parameter is always recorded; when the payload also has a
            // non-empty testFlag, it replaces testType and picks the operName message keyed by
            // that flag.
            paraMap.put("testFlag", context.getHttpServletRequest().getParameter("testFlag"));
            if (MapUtils.isNotEmpty(map) && !Strings.isNullOrEmpty(map.get("testFlag"))) {
                paraMap.put("testType", map.get("testFlag"));
                paraMap.put("operName", ResourceUtil.getMessage("com.syberel.app.network.delete" + map.get("testFlag"), loc));
            }
            WriteOperLog.addOperationLog(localAddress, userName, paraMap, tLogVo);
        }
    }

    /**
     * Deploys TWAMP tests asynchronously. The area check and test loading happen on the request
     * thread, while the status change and the deployment run on scheduledExecutorService. The
     * operation log is written as successful as soon as the task is submitted.
     */
    @Override
    public void deploy(Long[] idArray, HttpContext context) {
        OperationResult opRst = new OperationResult();
        opRst.setSuccess(false);
        // A denied id makes this throw SqmException, so no test is loaded or submitted.
        idArrayIsEmpty(EnumTestType.TWAMP, idArray, context, opRst);

        TestMgr testMgr = testMgrFactory.get(EnumTestType.TWAMP);
        final List<Long> idList = Arrays.asList(idArray);
        // Loaded before submission, so the background task works on this snapshot of the tests.
        final List<? extends Test> testList = testMgr.getTest(idList, EnumDeployType.START);

        scheduledExecutorService.submit(() -> {
            // In the super scene the tests are reconfigured through the south API. Otherwise the
            // rows are first marked DEPLOYING and then created and started through TestMgr.
            if (IS_SUPER) {
                superTestDeployMgr.crtTwampBySouthApi(testList, "reconfig");
            } else {
                // Skips the status update for an empty id list, so the mapper is never called with
                // no ids.
                if (!idList.isEmpty()) {
                    myBatisDao.getMapper(TestMapper.class)
                              .setTwampStatus(idList, EnumTestStatus.DEPLOYING.ordinal());
                }
                testMgr.deploy(testList, EnumDeployType.CREATEANDSTART);
            }
        });

        // Logged and recorded as success when the task is queued, before the deployment itself has
        // run or finished.
        LOGGER.info("batchDeployTest {} success!", Arrays.toString(idArray));
        Locale loc = ResourceUtil.getRequestLocale();
        String operName = ResourceUtil.getMessage("com.syberel.app.network.deploy" + EnumTestType.TWAMP.getName(), loc);

        String sourceName = ResourceUtil.getMessage("com.syberel.app.network." + EnumTestType.TWAMP.getName(), loc);
        OperLogUtils.writeLog(context,
                              true,
                              operName,
                              sourceName,
                              ResourceUtil.getMessage("com.syberel.app.network.deploy", loc));
    }

    /**
     * Allows a test only when its source device belongs to the user's area: an NE source must be a
     * key of the NE map and an NEU200 source must be a value of the ExternalProbe map. Any other
     * device type, or an id not found, throws SqmException.
     */
    private void checkTestArea(String areaInfo, Test test) {
        String srcDeviceId = test.getSrcDeviceId();
        if (test.getSrcDeviceType() == EnumProbeClass.NE) {
            Collection<String> neValues = AreaFilter.getIdMap(areaInfo, "NE").keySet();
            if (CollectionUtils.isNotEmpty(neValues) && neValues.contains(srcDeviceId)) {
                return;
            }
        }
        if (test.getSrcDeviceType() == EnumProbeClass.NEU200) {
            Collection<String> proValues = AreaFilter.getIdMap(areaInfo, "ExternalProbe").values();
            if (CollectionUtils.isNotEmpty(proValues) && proValues.contains(srcDeviceId)) {
                return;
            }
        }
        throw new SqmException("has not right to operate test");
    }

    /**
     * Deletes every test of the type that matches the query filter of the request's page. The
     * caller's user name and login address are added to the filter before it is sent, and a
     * transport failure is rethrown as SqmException. No per-test area check is made here.
     */
    @Override
    public void batchDeleteQualifiedTest(EnumTestType testType, HttpContext context) {
        try {
            Map<String, Object> param = new HashMap<>(0);
            Map<String, String> filterMap = QueryUtils.getPage(context).getQryParaMap();
            filterMap.put("userName", HttpContextUtil.getUserName(context));
            filterMap.put("loginAddress", HttpContextUtil.getLoginAddress(context));
            param.put("filterMap", filterMap);
            LOGGER.info("delete condition:{}", JsonUtil.toJson(filterMap));
            RestSender.delete("/rest/svc/sqm_network/v1/testmgr/tests/qualifiedDelete/" + testType.name(), param);
        } catch (ServiceException e) {
            LOGGER.error("[TestMgrService][batchDeleteQualifiedTest]delete test error,", e);
            throw new SqmException("delete test error");
        }
    }

    /**
     * Returns for admins. For anyone else it throws SqmException when area info is missing, when
     * the test cannot be fetched or parsed, or when checkTestArea rejects its source device. Each
     * call makes one backend GET for the test.
     */
    private void validateTestArea(EnumTestType testtype, long testId, HttpContext context) {
        boolean admin = AreaFilter.isAdmin(context);

        String areaInfo = AreaFilter.getAreaInfo(context);

        if (!admin && (areaInfo == null)) {
            throw new SqmException("has not right to operate test");
        }
        if (admin) {
            return;
        }

        String json = getTest(testtype, testId);
        if (json == null) {
            throw new SqmException("has not right to operate test");
        }
        // The thread's context class loader is saved before parsing and restored after it, so the
        // parse cannot leave a different loader on the request thread.
        final ClassLoader oldClassLoader = Thread.currentThread()
                                                 .getContextClassLoader();
        Test test = JsonUtil.fromJson(json, Test.class);
        Thread.currentThread()
              .setContextClassLoader(oldClassLoader);
        if (test == null) {
            throw new SqmException("has not right to operate test");
        }
        checkTestArea(areaInfo, test);
    }

    /**
     * Performs the same admin and area checks as validateTestArea, but on tests that are already
     * loaded, so no fetch is made; an empty array passes.
     */
    private void validateTestListArea(Test[] vos, HttpContext context) {
        boolean admin = AreaFilter.isAdmin(context);

        String areaInfo = AreaFilter.getAreaInfo(context);
        if (!admin && (areaInfo == null)) {
            throw new SqmException("has not right to operate test");
        }
        if (admin) {
            return;
        }
        final ClassLoader oldClassLoader = Thread.currentThread()
                                                 .getContextClassLoader();
        Thread.currentThread()
              .setContextClassLoader(oldClassLoader);
        for (Test test : vos) {
            checkTestArea(areaInfo, test);
        }
    }

    /**
     * Gives fastjson the full generic type Map<String, String>, which a plain class literal cannot
     * carry.
     */
    private static class TmpTypeReference extends TypeReference<Map<String, String>> {

    }

    /**
     * Fetches the tests for the given ids as a JSON string; returns null when the call fails,
     * which callers treat as "not found".
     */
    private String getTestList(EnumTestType testType, Long[] idArray) {
        String testListStr = null;
        Map<String, Object> param = new HashMap<>(0);
        param.put("idArray", idArray);
        try {
            testListStr = RestSender.get("/rest/svc/sqm_network/v1/testmgr/testList/" + testType, param);
        } catch (ServiceException e) {
            LOGGER.error("getTestList error", e);
        }
        return testListStr;
    }

    /**
     * Builds a TwampTest for every entry whatever the test type, filling only id, sender type and
     * source device id and type. These are the fields read by the area check and the continual
     * check, and the same partial tests are passed to validateUpateTest.
     */
    private Test[] convertToTest(TestListVo[] voList) {
        Test[] tests = new Test[voList.length];
        for (int i = 0; i < voList.length; i++) {
            TwampTest test = new TwampTest();
            test.setId(voList[i].getId());
            test.setSenderType(voList[i].getSenderType());
            test.setSrcDeviceId(voList[i].getSrcDeviceId());
            test.setSrcDeviceType(voList[i].getSrcDeviceType());

            tests[i] = test;
        }

        return tests;

    }

    /**
     * Updates one test. A test not yet deployed only has its nickname and threshold template
     * changed. Otherwise the test must pass the area check, be CONTINUAL and pass the validator,
     * and is then sent to the backend. One log entry is written from the stored test read back
     * after the update.
     */
    @Override
    public void updateTest(EnumTestType testtype, TestVo vo, HttpContext context) {
        // 新建且未部署
        if (StringUtils.equals(vo.getTestExt().get("isDeploy"), "false") ) {
            // Goes through the batch methods with a single id, so each of the two changes writes
            // its own log entries.
            updNickNameOrThresholdTem(testtype, vo, context);
            return;
        }
        OperationResult opRst = new OperationResult();
        opRst.setSuccess(true);

        // A missing id ends the method with no backend call and no operation log.
        if (null == vo.getTestExt().get("id")) {
            opRst.setSuccess(false);
            LOGGER.error("update {} error, the testid is null.", testtype);
            return;
        }
        // 第一步 判断管理员或者区域对相应的测试对象是否有操作权限
        long testId = Long.parseLong(vo.getTestExt().get("id"));
        // Throws for an id the user may not operate, before anything is changed.
        validateTestArea(testtype, testId, context);
        // Fetched again for the continual check; a null reply ends the method silently with no
        // log.
        String json = getTest(testtype, testId);
        if (json == null) {
            return;
        }
        // Marks the result failed, but still returns the test, when it is not CONTINUAL, so the
        // update is skipped but the failure is still logged.
        Test test = processTest(testtype, opRst, testId, json);

        if (opRst.isSuccess()) {
            try {
                // True means there is no validator for the type; the method then returns without
                // the update and without a log.
                if (validateVo(testtype, vo, test)) return;

                RestSender.putParamWithBody("/rest/svc/sqm_network/v1/testmgr/tests/" + testtype, vo);
            } catch (SqmException e) {
                opRst.setSuccess(false);
                LOGGER.error("update {}[{}] error, validateUpateTest failed.", testtype, testId);
            } catch (ServiceException e) {
                opRst.setSuccess(false);
                LOGGER.error("update {}[{}] error", testtype, testId, e);
            }
        }

        // Read after the update so the log entry describes the stored test; an empty or unparsable
        // reply marks the result failed and the log gets a null TestLogVo.
        String testStr = getTest(testtype, Long.parseLong(vo.getTestExt().get("id")));
        TestLogVo tLogVo = validParam(opRst, testStr);

        final String localAddress = HttpContextUtil.getLoginAddress(context);
        final String userName = HttpContextUtil.getUserName(context);

        Map<String, String> paraMap = processDefaultParams(testtype, opRst);
        String testFlag = vo.getTestFlag();

        final Locale loc = ResourceUtil.getRequestLocale();
        // Replaces testType and operName only when a message exists for the update key built from
        // testFlag.
        testFlagIsEmpty(loc, paraMap, testFlag);
        WriteOperLog.addOperationLog(localAddress, userName, paraMap, tLogVo);
    }

    /**
     * Returns true to tell the caller to abort, which happens only when no validator is
     * registered. Otherwise the nickname and update checks run and any SqmException they throw
     * reaches the caller.
     */
    private boolean validateVo(EnumTestType testtype, TestVo vo, Test test) {
        TestValidator validator = validatorMap.get(testtype);
        if (validator == null) {
            LOGGER.error("invalid testType : {}", testtype);
            return true;
        }
        validator.validateNickName(vo.getNickName());
        validator.validateUpateTest(vo, test);
        return false;
    }

    /**
     * The id is wrapped in a one-element array; a missing id makes Long.parseLong throw
     * NumberFormatException.
     */
    private void updNickNameOrThresholdTem(EnumTestType testType, TestVo vo, HttpContext context) {
        Long[] idArray = {Long.parseLong(vo.getTestExt().get("id"))};
        updateTestNickname(testType, idArray, vo.getNickName(), context);
        updateTestThresholdTemplate(testType, idArray, vo.getTestExt().get("thresholdTemplateId"), context);
    }

    /**
     * Looks up the update operName and actionName for the request locale, then builds the common
     * parameter map.
     */
    private Map<String, String> processDefaultParams(EnumTestType testtype, OperationResult opRst) {
        final Locale loc = ResourceUtil.getRequestLocale();
        final String operName = ResourceUtil.getMessage("com.syberel.app.network.update" + testtype.getName(), loc);
        final String actionName = ResourceUtil.getMessage("com.syberel.app.network.update", loc);
        return processDefaultParams(testtype, opRst, operName, actionName);
    }

    /**
     * Returns a new map on each call with the four keys every log entry carries, so per-entry
     * overrides such as testFlag never leak into other entries.
     */
    private Map<String, String> processDefaultParams(EnumTestType testtype, OperationResult opRst, String operName,
                                                     String actionName) {
        Map<String, String> paraMap = new HashMap<>(0);
        paraMap.put("successed", String.valueOf(opRst.isSuccess()));
        paraMap.put("operName", operName);
        paraMap.put("actionName", actionName);
        paraMap.put("testType", testtype.getName());
        return paraMap;
    }

    /**
     * Parses the test JSON for logging and marks the result failed when the string is empty or
     * parses to null; the caller still logs with the returned value, which may be null.
     */
    private TestLogVo validParam(OperationResult opRst, String testStr) {
        TestLogVo tLogVo = null;
        if (StringUtils.isNotEmpty(testStr)) {
            tLogVo = JsonUtil.fromJson(testStr, TestLogVo.class);
        }

        if (tLogVo == null) {
            opRst.setSuccess(false);
        }
        return tLogVo;
    }

    /**
     * Acts only when testFlag is non-empty and the looked-up message counts as resolved; for
     * example, testFlag X sets testType to X and operName to the message for
     * com.syberel.app.network.updateX.
     */
    private void testFlagIsEmpty(Locale loc, Map<String, String> paraMap, String testFlag) {
        if (!StringUtils.isEmpty(testFlag)) {
            String i18nKey = "com.syberel.app.network.update" + testFlag;
            String i18nMsg = ResourceUtil.getMessage(i18nKey, loc);
            if (i18nMsgValid(i18nMsg, i18nKey)) {
                paraMap.put("testType", testFlag);
                paraMap.put("operName", i18nMsg);
            }
        }
    }

    /**
     * Parses the stored test with the context class loader restored after the parse, and marks the
     * result failed when the test is not CONTINUAL, since only continual tests may be modified.
     */
    private Test processTest(EnumTestType testtype, OperationResult opRst, long testId, String json) {
        final ClassLoader oldClassLoader = Thread.currentThread()
                                                 .getContextClassLoader();
        Test test = JsonUtil.fromJson(json, Test.class);
        Thread.currentThread()
              .setContextClassLoader(oldClassLoader);
        if (test.getSenderType() != EnumSenderType.CONTINUAL) {
            opRst.setSuccess(false);
            LOGGER.error("update {}[{}] error, only CONTINUAL test can modify.", testtype,
                         testId);
        }
        return test;
    }

    /**
     * Treats a message that still contains its own key as a lookup that found no text, so the key
     * is never used as a log label.
     */
    private boolean i18nMsgValid(String i18nMsg, String i18nKey) {
        return !i18nMsg.contains(i18nKey);
    }

    /**
     * Updates several tests with one vo. It loads the tests, checks the area rights for all of
     * them, requires each one to be CONTINUAL and to pass the validator, then sends one batch PUT.
     * Every loaded test is logged with the same success flag.
     */
    @Override
    public void batchUpdateTest(EnumTestType testtype, Long[] idArray, TestVo vo, HttpContext context) {
        OperationResult opRst = new OperationResult();
        opRst.setSuccess(true);

        // If the tests cannot be loaded, the method returns with no update and no log.
        String testListStr = getTestList(testtype, idArray);
        if (StringUtils.isEmpty(testListStr)) {
            LOGGER.error("[TestMgr][batchUpdata] can not find test by ids");
            return;
        }
        Test[] vos = convertToTest(JsonUtil.fromJson(testListStr, TestListVo[].class));

        // 第一步 判断管理员或者区域对相应的测试对象是否有操作权限
        final ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(oldClassLoader);

        // Throws SqmException when any test lies outside the user's area, so no test is updated.
        validateTestListArea(vos, context);
        for (Test test : vos) {
            // A non-continual test fails the batch, but the loop keeps validating the remaining
            // tests.
            if (test.getSenderType() != EnumSenderType.CONTINUAL) {
                opRst.setSuccess(false);
                LOGGER.error("update {}[{}] error, only CONTINUAL test can modify.", testtype, test.getId());
            }

            try {
                TestValidator validator = validatorMap.get(testtype);
                if (validator == null) {
                    LOGGER.error("invalid testType : {}", testtype);
                    // Leaves the whole method, so neither the update nor any log happens.
                    return;
                }
                validator.validateUpateTest(vo, test);
            } catch (SqmException e) {
                opRst.setSuccess(false);
                LOGGER.error("update {}[{}] error, validateUpateTest failed.", testtype,
                        Arrays.toString(idArray));
            }
        }
        // A single failed test blocks the update for all ids; the batch is never partly applied.
        if (opRst.isSuccess()) {
            try {
                // The ids travel inside the vo body, because the batch endpoint takes only the vo.
                vo.setIdArray(idArray);
                RestSender.putParamWithBody("/rest/svc/sqm_network/v1/testmgr/tests/" + testtype + "/batchTest", vo);
            } catch (ServiceException e) {
                opRst.setSuccess(false);
                LOGGER.error("update {}[{}] error", testtype, Arrays.toString(idArray), e);
            }
        }

        // The log rows come from the list read before the update, so they describe the tests as
        // they were.
        processLogVos(testtype, context, opRst, testListStr);
    }

    /**
     * Writes one entry per test in the list JSON on the calling thread, every entry with the same
     * update labels and success flag.
     */
    private void processLogVos(EnumTestType testtype, HttpContext context, OperationResult opRst, String testListStr) {
        TestLogVo[] logVos = JsonUtil.fromJson(testListStr, TestLogVo[].class);

        final String localAddress = HttpContextUtil.getLoginAddress(context);
        final String userName = HttpContextUtil.getUserName(context);

        final Locale loc = ResourceUtil.getRequestLocale();
        final String operName = ResourceUtil.getMessage("com.syberel.app.network.update" + testtype.getName(), loc);
        final String actionName = ResourceUtil.getMessage("com.syberel.app.network.update", loc);

        for (TestLogVo tLogVo : logVos) {
            Map<String, String> paraMap = processDefaultParams(testtype, opRst, operName, actionName);
            WriteOperLog.addOperationLog(localAddress, userName, paraMap, tLogVo);
        }
    }

    /**
     * Sets the threshold template for the given tests after an area check on each id. The tests
     * are read first so they can be logged, then the backend PUT runs. When the tests cannot be
     * read, one failed entry listing the ids is written.
     */
    @Override
    public void updateTestThresholdTemplate(EnumTestType testType, Long[] idArray, String thresholdTemplateId,
                                            HttpContext context) {
        OperationResult opRst = new OperationResult();
        opRst.setSuccess(false);

        idArrayIsEmpty(testType, idArray, context, opRst);

        Map<String, Object> param = new HashMap<>(0);
        param.put("idArray", idArray);

        // At this point param holds only idArray, so the list GET receives the ids alone.
        TestLogVo[] vos = opRstIsSuccess(testType, idArray, opRst, param);

        // Added after the list GET so only the PUT carries the template id.
        param.put("thresholdTemplateId", thresholdTemplateId);
        if (opRst.isSuccess()) {
            try {
                RestSender.put("/rest/svc/sqm_network/v1/testmgr/tests/" + testType + "/thresholdTemplate", param);
            } catch (ServiceException e) {
                LOGGER.error("batchStart {}{} error, RestSender post failed!",
                             testType, Arrays.toString(idArray), e);
                opRst.setSuccess(false);
            }
        }

        final Locale loc = ResourceUtil.getRequestLocale();
        // The TT suffix selects the message for a template change; a threshold-template update
        // also uses update as its actionName.
        final String operName = ResourceUtil.getMessage("com.syberel.app.network.update" + testType.getName() + "TT", loc);
        if (vos == null) {
            String sourceName = ResourceUtil.getMessage("com.syberel.app.network." + testType, loc);
            OperLogUtils.writeLog(context, false, operName, sourceName, Arrays.toString(idArray));
            return;
        }

        final String localAddress = HttpContextUtil.getLoginAddress(context);
        final String userName = HttpContextUtil.getUserName(context);
        final String actionName = ResourceUtil.getMessage("com.syberel.app.network.update", loc);

        for (TestLogVo tLogVo : vos) {
            Map<String, String> paraMap = processDefaultParams(testType, opRst, operName, actionName);
            WriteOperLog.addOperationLog(localAddress, userName, paraMap, tLogVo);
        }

    }

    /**
     * Reads the tests for the ids when the result is still successful; a transport failure marks
     * the result failed. It returns null in both the failed case and the skipped case.
     */
    private TestLogVo[] opRstIsSuccess(EnumTestType testType, Long[] idArray, OperationResult opRst,
                                       Map<String, Object> param) {
        TestLogVo[] vos = null;
        if (opRst.isSuccess()) {
            try {
                String testListStr = RestSender.get("/rest/svc/sqm_network/v1/testmgr/testList/" + testType, param);
                vos = JsonUtil.fromJson(testListStr, TestLogVo[].class);
            } catch (ServiceException e) {
                LOGGER.error("batchStart {}{} error, getTestList failed",
                             testType, Arrays.toString(idArray), e);
                opRst.setSuccess(false);
            }
        }
        return vos;
    }

    /**
     * Same check as idArrayIsEmpty: success only for a non-null, non-empty array whose every id
     * passes validateTestArea; a denied id throws.
     */
    public void checkIdArray(EnumTestType testType, Long[] idArray, OperationResult opRst, HttpContext context) {
        if (idArray != null && idArray.length > 0) {
            for (long id : idArray) {
                validateTestArea(testType, id, context);
            }
            opRst.setSuccess(true);

        }
    }

    /**
     * Renames the given tests after an area check on each id. The tests are read for the log, then
     * the nickname PUT runs. Log keys here use name() of the type rather than getName(), and when
     * the tests cannot be read a single failed entry listing the ids is written.
     */
    @Override
    public void updateTestNickname(EnumTestType testType, Long[] idArray, String nickname, HttpContext context) {
        OperationResult opRst = new OperationResult();
        opRst.setSuccess(false);
        checkIdArray(testType, idArray, opRst, context);

        TestLogVo[] vos = null;
        Map<String, Object> param = new HashMap<>();
        param.put("idArray", idArray);
        if (opRst.isSuccess()) {
            try {
                String testListStr = RestSender.get("/rest/svc/sqm_network/v1/testmgr/testList/" + testType, param);
                vos = JsonUtil.fromJson(testListStr, TestLogVo[].class);
            } catch (ServiceException e) {
                LOGGER.error("batchStart {} {} error, getTestList failed",
                             testType, Arrays.toString(idArray));
                opRst.setSuccess(false);
            }
        }
        // Added after the list GET so only the PUT carries the nickname.
        param.put("nickname", nickname);
        if (opRst.isSuccess()) {
            try {
                RestSender.put("/rest/svc/sqm_network/v1/testmgr/tests/" + testType + "/nickname", param);
            } catch (ServiceException e) {
                LOGGER.error("batchStart {} {} error, RestSender post failed!",
                             testType, Arrays.toString(idArray));
                opRst.setSuccess(false);
            }
        }

        final Locale loc = ResourceUtil.getRequestLocale();
        // The NN suffix selects the message for a nickname change.
        final String operName = ResourceUtil.getMessage("com.syberel.app.network.update" + testType.name() + "NN", loc);

        if (vos == null) {
            String sourceName = ResourceUtil.getMessage("com.syberel.app.network." + testType, loc);
            OperLogUtils.writeLog(context, false, operName, sourceName, Arrays.toString(idArray));
            return;
        }

        final String actionName = ResourceUtil.getMessage("com.syberel.app.network.update", loc);
        final String localAddress = HttpContextUtil.getLoginAddress(context);
        final String userName = HttpContextUtil.getUserName(context);

        for (TestLogVo tLogVo : vos) {
            Map<String, String> paraMap = new HashMap<>();
            paraMap.put("successed", String.valueOf(opRst.isSuccess()));
            paraMap.put("operName", operName);
            paraMap.put("actionName", actionName);
            paraMap.put("testType", testType.name());
            WriteOperLog.addOperationLog(localAddress, userName, paraMap, tLogVo);
        }

    }

    /**
     * Starts the given tests after an area check on each id. When the backend reports failure,
     * such as offline probes, the result is returned as JSON with the offline message and the
     * failing args appended. Otherwise it returns null and logs each started test.
     */
    @Override
    public String batchStartTest(EnumTestType testtype, Long[] idArray, HttpContext context) {
        OperationResult opRst = new OperationResult();
        opRst.setSuccess(false);

        idArrayIsEmpty(testtype, idArray, context, opRst);

        Map<String, Object> param = new HashMap<>(0);
        param.put("idArray", idArray);

        final Locale loc = ResourceUtil.getRequestLocale();
        String operName = ResourceUtil.getMessage("com.syberel.app.network.start" + testtype.getName(), loc);
        String sourceName = ResourceUtil.getMessage("com.syberel.app.network." + testtype.getName(), loc);
        TestLogVo[] vos = null;
        if (opRst.isSuccess()) {
            try {
                OperationResult opRstFromSrv = RestSender.post("/rest/svc/sqm_network/v1/testmgr/tests/" + testtype
                                                               + "/start", param, OperationResult.class);
                // A backend failure writes one failed log, carrying the same message returned to
                // the caller, and leaves before any per-test entries.
                if (!opRstFromSrv.isSuccess()) {
                    String detailmsg = ResourceUtil.getMessage("com.syberel.app.network.stoporstart.probe.offline", loc)
                                       + JsonUtil.toJson(opRstFromSrv.getArgs());
                    OperLogUtils.writeLog(context, false, operName, sourceName, detailmsg);
                    opRstFromSrv.setMsg(detailmsg);
                    return JsonUtil.toJson(opRstFromSrv);
                }
                // On success msg holds the started tests, which are used only for logging.
                vos = JsonUtil.fromJson(opRstFromSrv.getMsg(), TestLogVo[].class);
            } catch (ServiceException e) {
                LOGGER.error("batchStart {}{} error, RestSender post failed!",
                             testtype, Arrays.toString(idArray), e);
                opRst.setSuccess(false);
            }
        }
        if (vos == null) {
            OperLogUtils.writeLog(context, false, operName, sourceName, Arrays.toString(idArray));
            return null;
        }
        final String localAddress = HttpContextUtil.getLoginAddress(context);
        final String userName = HttpContextUtil.getUserName(context);
        final String actionName = ResourceUtil.getMessage("com.syberel.app.network.start", loc);
        Map<String, String> map = TestUtils.readPayLoad(context);
        for (TestLogVo tLogVo : vos) {
            Map<String, String> paraMap = processDefaultParams(testtype, opRst, operName, actionName);
            // Lets a testFlag in the payload relabel each entry under the start message keys.
            validMap(loc, map, paraMap, "com.syberel.app.network.start");
            WriteOperLog.addOperationLog(localAddress, userName, paraMap, tLogVo);
        }
        return null;
    }

    /**
     * Sets testType and operName only when the payload has a non-empty testFlag; operName is the
     * message for desc followed by that flag.
     */
    private void validMap(Locale loc, Map<String, String> map, Map<String, String> paraMap, String desc) {
        if (MapUtils.isNotEmpty(map) && !Strings.isNullOrEmpty(map.get("testFlag"))) {
            paraMap.put("testType", map.get("testFlag"));
            paraMap.put("operName", ResourceUtil.getMessage(desc + map.get("testFlag"), loc));
        }
    }

    /**
     * Sets the result successful only when the array is non-empty and every id passes
     * validateTestArea; null or empty leaves it failed, and a denied id throws SqmException.
     */
    private void idArrayIsEmpty(EnumTestType testtype, Long[] idArray, HttpContext context, OperationResult opRst) {
        if (ArrayUtils.isNotEmpty(idArray)) {
            for (long id : idArray) {
                validateTestArea(testtype, id, context);
            }
            opRst.setSuccess(true);
        }
    }

    /**
     * Mirrors batchStartTest using the stop endpoint and stop messages: the same area check, the
     * same JSON return of a failed backend result, and null otherwise.
     */
    @Override
    public String batchStopTest(EnumTestType testtype, Long[] idArray, HttpContext context) {
        OperationResult opRst = new OperationResult();
        opRst.setSuccess(false);

        if (ArrayUtils.isNotEmpty(idArray)) {
            for (long id : idArray) {
                validateTestArea(testtype, id, context);
            }
            opRst.setSuccess(true);
        }
        TestLogVo[] vos = null;
        Map<String, Object> param = new HashMap<>(0);
        param.put("idArray", idArray);

        final Locale loc = ResourceUtil.getRequestLocale();
        String operName = ResourceUtil.getMessage("com.syberel.app.network.stop" + testtype.getName(), loc);
        String sourceName = ResourceUtil.getMessage("com.syberel.app.network." + testtype.getName(), loc);
        if (opRst.isSuccess()) {
            try {
                OperationResult opRstFromSrv = RestSender.post("/rest/svc/sqm_network/v1/testmgr/tests/" + testtype
                                                               + "/stop", param, OperationResult.class);
                if (!opRstFromSrv.isSuccess()) {
                    String detailmsg = ResourceUtil.getMessage("com.syberel.app.network.stoporstart.probe.offline", loc)
                                       + JsonUtil.toJson(opRstFromSrv.getArgs());
                    OperLogUtils.writeLog(context, false, operName, sourceName, detailmsg);
                    opRstFromSrv.setMsg(detailmsg);
                    return JsonUtil.toJson(opRstFromSrv);
                }
                vos = JsonUtil.fromJson(opRstFromSrv.getMsg(), TestLogVo[].class);
            } catch (ServiceException e) {
                LOGGER.error("batchStop {}{} error, RestSender post failed!",
                             testtype, Arrays.toString(idArray), e);
                opRst.setSuccess(false);
            }
        }
        if (vos == null) {
            OperLogUtils.writeLog(context, false, operName, sourceName, Arrays.toString(idArray));
            return null;
        }
        final String localAddress = HttpContextUtil.getLoginAddress(context);
        final String userName = HttpContextUtil.getUserName(context);
        final String actionName = ResourceUtil.getMessage("com.syberel.app.network.stop", loc);
        Map<String, String> map = TestUtils.readPayLoad(context);
        for (TestLogVo tLogVo : vos) {
            Map<String, String> paraMap = processDefaultParams(testtype, opRst, operName, actionName);

            validMap(loc, map, paraMap, "com.syberel.app.network.stop");
            WriteOperLog.addOperationLog(localAddress, userName, paraMap, tLogVo);
        }
        return null;

    }

    /**
     * Runs the area check first, so a user outside the test's area gets SqmException instead of
     * the test JSON.
     */
    @Override
    public String getTest(EnumTestType testType, long id, HttpContext context) {
        validateTestArea(testType, id, context);
        return getTest(testType, id);
    }

    /**
     * Fetches one test's JSON with no area check and no parameters; returns null on a transport
     * failure, which callers treat as not found.
     */
    private String getTest(EnumTestType testType, long id) {
        try {
            return RestSender.get("/rest/svc/sqm_network/v1/testmgr/tests/" + testType + "/" + id, null);
        } catch (ServiceException e) {
            LOGGER.error("getTest error", e);
            return null;
        }
    }

    /**
     * Creates an on-demand test from a periodic one after an area check. The first new id is
     * registered with rtpService, and the ids are returned as JSON, or null when the call fails.
     * The log entry is built from the periodic test, with its sender type changed to ONDEMAND.
     */
    @Override
    public String createOndemandFromPeriodicTest(long testId, EnumTestType testType, HttpContext context) {
        validateTestArea(testType, testId, context);
        Map<String, Object> param = new HashMap<>(0);
        // The same result callback path saveTest gives on-demand tests that have none, so results
        // come back to the same place.
        param.put("urls", "/rest/app/sqm_network/v1/rtp/result");
        boolean successed = true;
        String result = null;
        try {
            long[] ids = RestSender.post(String.format(Locale.ROOT, "/rest/svc/sqm_network/v1/testmgr/ondemandtest/%s/%d",
                                                       testType, testId), param, long[].class);
            if (ArrayUtils.isNotEmpty(ids)) {
                rtpService.addTest(testType, ids[0]);
            }
            result = JsonUtil.toJson(ids);
        } catch (ServiceException e) {
            LOGGER.error("createOndemandFromPeriodicTest {}[{}] error", testType, testId, e);
            successed = false;
        }
        // Reads the periodic source test to describe the new test in the log; when it cannot be
        // read no log is written and the ids are still returned.
        final String testStr = getTest(testType, testId);
        if (testStr == null) {
            return result;
        }
        TestLogVo tLogVo = JsonUtil.fromJson(testStr, TestLogVo.class);

        final String localAddress = HttpContextUtil.getLoginAddress(context);
        final String userName = HttpContextUtil.getUserName(context);

        final Locale loc = ResourceUtil.getRequestLocale();
        final String sourceName = ResourceUtil.getMessage("com.syberel.app.network." + testType, loc);
        final String operName = ResourceUtil.getMessage("com.syberel.app.network.create" + testType.getName(), loc);
        final String actionName = ResourceUtil.getMessage("com.syberel.app.network.save", loc);
        Map<String, String> paraMap = new HashMap<>(0);
        paraMap.put("successed", String.valueOf(successed));
        paraMap.put("operName", operName);
        paraMap.put("actionName", actionName);
        paraMap.put("testType", testType.getName());
        if (tLogVo == null) {
            paraMap.put("successed", "false");
            OperLogUtils.writeLog(context, false, operName, sourceName, String.valueOf(testId));
            LOGGER.error("createOndemandFromPeriodicTest {}[{}] error, tLogVo is null!", testType, testId);
        } else {
            // Changed only on the log copy, so the entry records an on-demand creation rather than
            // the periodic source.
            tLogVo.setSenderType(EnumSenderType.ONDEMAND);
            WriteOperLog.addOperationLog(localAddress, userName, paraMap, tLogVo);
            LOGGER.info("createOndemandFromPeriodicTest {}[{}] success, tLogVo is null!", testType, testId);
        }
        return result;
    }

    /**
     * 全部开启
     */
    @Override
    public String startAll(EnumTestType testType, HttpContext context) {
        // Starts every test of the type in one backend call with TIME_OUT. A failed backend result
        // is returned as JSON with the offline message; a transport failure or an unparsable reply
        // returns the string form of an empty Optional. On success it returns null and queues one
        // log entry per started test on OPERLOGEXE.
        TestLogVo[] vos = null;
        boolean successed = false;
        final Locale loc = ResourceUtil.getRequestLocale();
        String sourceName = ResourceUtil.getMessage("com.syberel.app.network." + testType.getName(), loc);
        final String operName = ResourceUtil.getMessage("com.syberel.app.network.startall", loc);
        try {
            OperationResult opRstFromSrv = RestSender.post(
                    String.format(Locale.ROOT, "/rest/svc/sqm_network/v1/testmgr/tests/%s/startall", testType), null,
                    OperationResult.class, TIME_OUT);
            if (!opRstFromSrv.isSuccess()) {
                String detailmsg = ResourceUtil.getMessage("com.syberel.app.network.stoporstart.probe.offline", loc)
                                   + JsonUtil.toJson(opRstFromSrv.getArgs());
                OperLogUtils.writeLog(context, false, operName, sourceName, detailmsg);
                opRstFromSrv.setMsg(detailmsg);
                return JsonUtil.toJson(opRstFromSrv);
            }
            vos = JsonUtil.fromJson(opRstFromSrv.getMsg(), TestLogVo[].class);
            successed = true;
        } catch (ServiceException e) {
            LOGGER.error("start all error", e);
            successed = false;
        }
        if (vos == null) {
            OperLogUtils.writeLog(context, false, operName, sourceName, operName);
            // Returns the text "Optional.empty" rather than null, so this case can be told apart
            // from the null success return.
            return Optional.empty()
                           .toString();
        }

        final String localAddress = HttpContextUtil.getLoginAddress(context);
        final String userName = HttpContextUtil.getUserName(context);
        final String actionName = ResourceUtil.getMessage("com.syberel.app.network.start", loc);

        for (TestLogVo tLogVo : vos) {
            Map<String, String> paraMap = new HashMap<>(0);
            paraMap.put("successed", String.valueOf(successed));
            paraMap.put("operName", operName);
            paraMap.put("actionName", actionName);
            paraMap.put("testType", testType.getName());
            // Each entry gets its own paraMap, so the queued lambdas never share or race on one
            // map.
            OPERLOGEXE.execute(() -> WriteOperLog.addOperationLog(localAddress, userName, paraMap, tLogVo));
        }

        return null;
    }

    /**
     * 全部停止
     */
    @Override
    public String stopAll(EnumTestType testType, HttpContext context) {
        // Stops every test of the type, following startAll, except that it returns null both on
        // success and when no stopped tests can be read.
        TestLogVo[] vos = null;
        boolean successed = false;
        final Locale loc = ResourceUtil.getRequestLocale();
        String sourceName = ResourceUtil.getMessage("com.syberel.app.network." + testType.getName(), loc);
        final String operName = ResourceUtil.getMessage("com.syberel.app.network.stopall", loc);
        try {
            OperationResult opRstFromSrv = RestSender.post(
                    String.format(Locale.ROOT, "/rest/svc/sqm_network/v1/testmgr/tests/%s/stopall",
                                  testType), null, OperationResult.class, TIME_OUT);
            // Set as soon as the call returns without a transport error, so it is still true when
            // the backend reports failure; that case returns before the flag is used.
            successed = true;
            if (!opRstFromSrv.isSuccess()) {
                String detailmsg = ResourceUtil.getMessage("com.syberel.app.network.stoporstart.probe.offline", loc)
                                   + JsonUtil.toJson(opRstFromSrv.getArgs());
                OperLogUtils.writeLog(context, false, operName, sourceName, detailmsg);
                opRstFromSrv.setMsg(detailmsg);
                return JsonUtil.toJson(opRstFromSrv);
            }
            vos = JsonUtil.fromJson(opRstFromSrv.getMsg(), TestLogVo[].class);
        } catch (ServiceException e) {
            LOGGER.error("start all error", e);
            successed = false;
        }

        if (vos == null) {
            OperLogUtils.writeLog(context, false, operName, sourceName, operName);
            return null;
        }
        final String localAddress = HttpContextUtil.getLoginAddress(context);
        final String userName = HttpContextUtil.getUserName(context);
        final String actionName = ResourceUtil.getMessage("com.syberel.app.network.stop", loc);

        for (TestLogVo tLogVo : vos) {
            Map<String, String> paraMap = new HashMap<>(0);
            paraMap.put("successed", String.valueOf(successed));
            paraMap.put("operName", operName);
            paraMap.put("actionName", actionName);
            paraMap.put("testType", testType.getName());
            OPERLOGEXE.execute(() -> WriteOperLog.addOperationLog(localAddress, userName, paraMap, tLogVo));
        }

        return null;
    }

    /**
     * Fetches threshold templates whose type comes from RESOURCEMAP, with thresholdType 1. It
     * returns an empty list on a transport failure or a null reply, otherwise a new mutable list
     * holding the templates in order.
     */
    @Override
    public List<ThresholdTemplate> getThroholdTemplates(EnumTestType testType, HttpContext context) {
        Map<String, Object> param = new HashMap<>(0);
        // A type missing from RESOURCEMAP sends a null type parameter.
        param.put("type", RESOURCEMAP.get(testType));
        param.put("thresholdType", "1");
        ThresholdTemplate[] thresholdTemplates = null;
        try {
            thresholdTemplates = RestSender.get("/rest/utraffic/svc-alarm/v1/templatethresholdinfo/getalltemp",
                                                param, ThresholdTemplate[].class);
        } catch (ServiceException e) {
            LOGGER.error("get threshold error", e);
            return Collections.emptyList();
        }
        if (thresholdTemplates == null) {
            return Collections.emptyList();
        }

        // Sized to the array, so the copy needs no resizing.
        List<ThresholdTemplate> templates = new ArrayList<>(thresholdTemplates.length);
        for (ThresholdTemplate tp : thresholdTemplates) {
            templates.add(tp);
        }
        return templates;
    }

    /**
     * Decodes the device names in place in the caller's vo, so the decoded values also reach the
     * backend and the log entries.
     */
    private void unEscapeTestVo(TestVo vo) {
        unEscapeSrcDevices(vo.getSrcDevices());
        unEscapeDstDevices(vo.getTargetAdds());
    }

    /**
     * Decodes only the targetName value of each target map; other keys and entries without a
     * targetName are left unchanged.
     */
    private void unEscapeDstDevices(List<Map<String, String>> targetAdds) {
        DataEmptyUtil.notEmpty(targetAdds);
        for (Map<String, String> targetDevice : targetAdds) {
            DataEmptyUtil.notEmpty(targetDevice);
            String targetName = targetDevice.get("targetName");
            if (targetName != null) {
                targetDevice.put("targetName", CodecUtils.decode(targetName));
            }
        }
    }

    /**
     * Decodes only the srcDeviceName value of each source map; other keys such as srcDeviceIFName
     * and sourceAddress are left as sent.
     */
    private void unEscapeSrcDevices(List<Map<String, String>> srcDevices) {
        DataEmptyUtil.notEmpty(srcDevices);
        for (Map<String, String> srcDevice : srcDevices) {
            DataEmptyUtil.notEmpty(srcDevice);
            String devname = srcDevice.get("srcDeviceName");
            if (devname != null) {
                srcDevice.put("srcDeviceName", CodecUtils.decode(devname));
            }
        }
    }
}
