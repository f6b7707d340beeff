/*
 * Manages the lifecycle of network quality tests: creating them from a request, starting,
 * stopping, updating and deleting them, and answering queries about them. Each test is stored as a
 * Test row and a TestExt row that share one id, written through GenericDao or the MyBatis mappers,
 * and the per-type TestMgr from TestMgrFactory then deploys them. Database changes happen on the
 * caller's thread, while device deployment runs on a single-thread scheduled executor and
 * inventory updates on a second single-thread executor, so callers return before devices are
 * configured. On-demand tests are registered in RTPIDManager, and a periodic job deletes those it
 * reports as timed out. rtpTestTimeOut must be positive before ini runs, because
 * ScheduledExecutorService rejects a non-positive period.
 */
package com.syberel.srv.network.testmgr.impl;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.common.InvUtils;
import com.huawei.cloudsop.sqmipranservice.model.VpnRsp;
import com.huawei.cloudsop.sqmipranservice.model.VpnTest;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.EnumTestStatus;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.IPAddress;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.common.PeriodConstant;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.common.TestExt;
import com.huawei.sqm.common.validator.NE;
import com.huawei.sqm.common.validator.Probe;
import com.huawei.sqm.network.inventory.NeInterface;
import com.huawei.sqm.network.inventory.NetworkElement;
import com.huawei.sqm.network.test.EnumDataAcquisitionProtocol;
import com.huawei.sqm.network.test.EnumNeReportDelay;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.test.EnumTelemetryAcquisitionCycle;
import com.huawei.sqm.network.test.IPNetWorkTest;
import com.huawei.sqm.network.test.IcmpJitterTest;
import com.huawei.sqm.network.test.IcmpJitterTestExt;
import com.huawei.sqm.network.test.TraceTest;
import com.huawei.sqm.network.test.TwampTest;
import com.huawei.sqm.network.test.TwampTestExt;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.platform.SQLPrinter;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.platform.deploy.EnumDeployType;
import com.huawei.sqm.platform.persist.genericdao.Criterion;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.platform.persist.genericdao.Order;
import com.huawei.sqm.platform.persist.genericdao.Restrictions;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.probe.mgmt.ExternalProbe;
import com.huawei.sqm.southapi.forward.utils.JudgeSceneUtil;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.huawei.sqm.util.EnumInvType;
import com.huawei.sqm.util.NeInvUtils;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.cbb.alarm.threshold.IndicatorThreshold;
import com.syberel.cbb.alarm.threshold.ThresholdUtil;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.srv.network.entity.CustomOperationResult;
import com.syberel.srv.network.integrate.InventoryAdaptor;
import com.syberel.srv.network.integrate.RTPIDManager;
import com.syberel.srv.network.testdeployer.SuperTestDeployMgr;
import com.syberel.srv.network.testmgr.dao.ICMPMapper;
import com.syberel.srv.network.testmgr.dao.TestMapper;
import com.syberel.srv.network.testmgr.dao.TraceMapper;
import com.syberel.srv.network.testmgr.dao.TwampMapper;
import com.syberel.srv.network.testmgr.dao.VpnMapper;
import com.syberel.srv.network.testmgr.factory.TestMgrFactory;
import com.syberel.srv.network.testmgr.inf.ITestMgrService;
import com.syberel.srv.network.testmgr.mgr.SdnIpLinkMgr;
import com.syberel.srv.network.testmgr.mgr.TestMgr;
import com.syberel.srv.network.testmgr.mgr.TwampTestMgr;
import com.syberel.srv.network.testmgr.util.InvQryUtil;
import com.syberel.srv.network.testmgr.util.SessionIdProcessor;
import com.syberel.srv.network.testmgr.util.TwampAuxilyUtil;
import com.syberel.srv.network.testmgr.util.WriteOperLog;
import com.syberel.srv.network.testmgr.vo.SrcDeviceVo;
import com.syberel.srv.network.testmgr.vo.TargetAddVo;
import com.syberel.srv.network.testmgr.vo.TestLogVo;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.sdk.idgen.IDGenUtil;
import com.utraffic.cbb.sdk.idgen.IDGenerate;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.util.CollectionUtils;

/**
 * Implements ITestMgrService. Deploy work, the start-up cleanup and the RTP timeout job all share
 * one worker thread, so they run one at a time in submission order.
 */
public class TestMgrService implements ITestMgrService {
    /**
     * Number of seconds destroy waits for each executor to finish before it forces a shutdown.
     */
    private static final int TIMEOUT = 60;
    /**
     * Frequency value at which checkFrequency also checks that the telemetry acquisition cycle
     * matches the continual tests already on a source device.
     */
    private static final int TELEMETRY_REPORT_CYCLE = 60;
    /**
     * Page size for reading TwampTestExt rows in getClientSDLFlags and threshold rows in
     * getThresholdTestsMap.
     */
    private static final int LARGE_BATCH_SIZE = 10000;
    /**
     * Number of entities passed to each dao.persistList call in batchPersistList.
     */
    private static final int BATCH_PAGE = 200;
    /**
     * Number of tests deleted per chunk in batchDeleteQualifiedTest, which keeps each chunk's id
     * list at or below this size.
     */
    private static final int SQL_IN_CONDITION_MAX_COUNT = 650;
    /**
     * Resource type id that getThresholdByTestId passes to ThresholdUtil.getThresholds for TWAMP
     * tests that have no template.
     */
    private static final int TWAMP_TEST_RESID = 3020;
    /**
     * Resource type id used in the same way for ICMP jitter tests.
     */
    private static final int ICMPJITTER_TEST_RESID = 3030;
    /**
     * Pause in milliseconds that batchPersistList takes after each persisted batch.
     */
    private static final int SLEEPTIME = 100;
    /**
     * Key of the lowest per-instance status that the VPN list query returns for each VPN;
     * getVpnList removes it after use.
     */
    private static final String MIN_STATUS = "min";
    /**
     * Key of the highest per-instance status, read together with MIN_STATUS to derive the monitor
     * status.
     */
    private static final String MAX_STATUS = "max";
    private static final String SRC_DEVICE_NAME = "srcDeviceName";
    private static final String MONITOR_STATUS = "monitorStatus";
    private static final String SRC_DEVICE_IF_NAME = "srcDeviceIFName";
    private static final String SRC_DEVICE_ID = "srcDeviceId";
    private static final String THRESHOLD_TEMPLATE_ID = "thresholdTemplateId";
    private static final String NE_REPORT_DELAY = "neReportDelay";
    private static final String SRC_DEV_IF_INDEX = "srcDeviceIfIndex";
    /**
     * Map key that holds the IGP link id in source and target maps; transferCommonuuidFromIp only
     * converts entries that carry it.
     */
    private static final String PROMPT_IGPLINK_ID = "linkServiceID";
    private static final Logger LOGGER = LoggerFactory.getLogger(TestMgrService.class);
    /**
     * Holds only TWAMP and ICMPJITTER, filled in the static block and read by
     * getThresholdByTestId.
     */
    private static final Map<EnumTestType, Integer> RES_TYPE_MAP = new ConcurrentHashMap<>();
    /**
     * Maps the ordinal of a stored telemetry acquisition cycle to the label shown in error
     * arguments; only three cycles have a label.
     */
    private static final Map<Integer, String> TELEMETRY_CYCLE_MAP = new ConcurrentHashMap<>(3);
    /**
     * Keyed by entity simple name, which the count query uses as the table name, so
     * getCountGroupBySourceType queries exactly these three mappers.
     */
    private static final Map<String, Class<? extends TestMapper>> TEST_MAPPERS;
    /**
     * Shared pool of ten threads that writes the operation logs for bulk deletes, so deletion does
     * not wait for logging.
     */
    private static final ExecutorService OPERLOGEXE = SQMExecutors.newFixedThreadPool(10, "saveTestOperLog");
    private static final String FAIL_STATUS = "0";
    private static final String SUCCESS_STATUS = "4";
    /**
     * Evaluated once when the class loads, so the deployment scene cannot change while the service
     * is running.
     */
    private static final boolean IS_SUPER = JudgeSceneUtil.isSuper();
    /**
     * Key under which inventory results return the common uuid.
     */
    private static final String COMMONUUID = "commonuuid";

    static {
        // Only these two test types get a default threshold resource id.
        RES_TYPE_MAP.put(EnumTestType.TWAMP, TWAMP_TEST_RESID);
        RES_TYPE_MAP.put(EnumTestType.ICMPJITTER, ICMPJITTER_TEST_RESID);
        TEST_MAPPERS = new HashMap<>();
        TEST_MAPPERS.put(TwampTest.class.getSimpleName(), TwampMapper.class);
        TEST_MAPPERS.put(IcmpJitterTest.class.getSimpleName(), ICMPMapper.class);
        TEST_MAPPERS.put(TraceTest.class.getSimpleName(), TraceMapper.class);
        // Keys are enum ordinals because the mapper returns the cycle as its stored ordinal.
        TELEMETRY_CYCLE_MAP.put(EnumTelemetryAcquisitionCycle.TELEMETRYACQUISITIONCYCLE5S.ordinal(), "5s");
        TELEMETRY_CYCLE_MAP.put(EnumTelemetryAcquisitionCycle.TELEMETRYACQUISITIONCYCLE10S.ordinal(), "10s");
        TELEMETRY_CYCLE_MAP.put(EnumTelemetryAcquisitionCycle.TELEMETRYACQUISITIONCYCLE30S.ordinal(), "30s");
    }

    /**
     * A single thread means deploy, delete and reconfigure tasks for every test type run strictly
     * one after another in submission order.
     */
    private final ScheduledExecutorService scheduledExecutorService =
        SQMExecutors.newScheduledThreadPool(1, "TestMgrService");
    /**
     * Inventory modify and delete calls run on this separate thread so they do not wait behind
     * device deployment.
     */
    private final ExecutorService invExecutor = SQMExecutors.newFixedThreadPool(1, "TestInventory");
    /**
     * Lazy injection hands over a proxy, and the real bean is resolved on first use.
     */
    @Autowired
    @Lazy
    private SuperTestDeployMgr superTestDeployMgr;
    @Autowired
    private GenericDao dao;
    @Autowired
    private SessionIdProcessor sessionIdProcessor;
    @Autowired
    @Lazy
    private InventoryAdaptor inventoryAdaptor;
    @Autowired
    @Lazy
    private TestMgrFactory testMgrFactory;
    @Autowired
    private MyBatisDao myBatisDao;
    /**
     * Timeout in milliseconds, used both as the RTP timeout threshold and as the period of the
     * check job that ini schedules.
     */
    private long rtpTestTimeOut;
    @Autowired
    @Lazy
    private SdnIpLinkMgr sdnIpLinkMgr;
    @Autowired
    @Lazy
    private TwampValidator twampValidator;

    /**
     * Links the i-th ext to the i-th test: it copies the test id (present only after the tests are
     * persisted) into the ext, attaches the ext, sets the result URLs from the request and records
     * the id. testList and extList must therefore be index-aligned.
     */
    private static TestExt getTestExt(TestVo vo, List<TestExt> extList, List<Long> testIdList, int i,
        Test testForCreate) {
        TestExt tstExt = extList.get(i);
        tstExt.setId(testForCreate.getId());
        testForCreate.setTestExt(tstExt);
        tstExt.setResultProcessorUrls(vo.getUrls());
        testIdList.add(testForCreate.getId());
        return tstExt;
    }

    /**
     * Only non-blank owners of TWAMP requests, other than the one literal owner excluded here, are
     * enriched: VPN ids and names, source device details and target names are taken from
     * inventory, and a literal "null" nickname becomes a real null. The first lookup failure
     * throws, leaving any earlier maps already changed.
     */
    private static void fillTwampTestForSuper(EnumTestType testType, TestVo vo) throws ServiceException {
        if (StringUtils.isBlank(vo.getOwnerId()) || testType != EnumTestType.TWAMP || "simplestnorthtestcase"
            .equals(vo.getOwnerId())) {
            return;
        }
        String l3VpnID = vo.getTestExt().get("l3VpnServiceID");
        String l3VpnName = vo.getTestExt().get("l3VpnServiceName");
        // l3VpnID和l3VpnName都不为空时，用库存中的uuid和showName替换
        if (StringUtils.isNotEmpty(l3VpnID) && StringUtils.isNotEmpty(l3VpnName)) {
            Map<String, String> l3vpnInfo = NeInvUtils.getL3vpnByUuidWithException(l3VpnID);
            vo.getTestExt().put("l3VpnServiceID",
                StringUtils.isEmpty(l3vpnInfo.get("uuid")) ? l3VpnID : l3vpnInfo.get("uuid"));
            vo.getTestExt().put("l3VpnServiceName",
                StringUtils.isEmpty(l3vpnInfo.get("showName")) ? l3VpnName : l3vpnInfo.get("showName"));
        }
        // Each source map is rewritten in place, so the VO lists built later in save see the
        // inventory values.
        for (Map<String, String> srcDevice : vo.getSrcDevices()) {
            setSourceInfo(srcDevice);
        }
        for (Map<String, String> targetDevice : vo.getTargetAdds()) {
            setTargetInfo(targetDevice);
        }
        // The comparison ignores case, so "NULL" and "Null" are cleared too.
        vo.setNickName("null".equalsIgnoreCase(vo.getNickName()) ? null : vo.getNickName());
    }

    /**
     * Looks up the device by deviceUuid and overwrites srcDeviceId with the inventory uuid, then
     * copies the name, versions, type and system IP into the map. The interface is looked up
     * before any field is written, but it is checked only afterwards, so on failure the device
     * fields are already in the map.
     */
    private static void setSourceInfo(Map<String, String> srcDevice) throws ServiceException {
        String srcDeviceU2kUuid = srcDevice.get("deviceUuid");
        NetworkElement device = NeInvUtils.getNeByUuidWithException(srcDeviceU2kUuid);
        if (device == null) {
            LOGGER.error("getDeviceByUuid return null,U2000 Uuid:{}", srcDeviceU2kUuid);
            throw new ServiceException(MessageFormat.format("getDeviceByUuid return null,U2000 Uuid:{0}",
                srcDeviceU2kUuid));
        }
        NeInterface neInterface =
            NeInvUtils.getIPInterfaceByNameWithException(device.getUuid(), srcDevice.get("srcDeviceIFName"));
        srcDevice.put("srcDeviceName", device.getName());
        srcDevice.put("srcDeviceId", device.getUuid());
        srcDevice.put("productVersion", device.getProductVersion());
        srcDevice.put("productType", device.getProductType());
        srcDevice.put("srcDeviceIP", device.getSystemIp().getIp());
        srcDevice.put("osVersion", device.getOsVersion());
        // A missing interface throws ServiceException, while an interface without an IP throws
        // SqmException. Callers that catch only ServiceException see the second one propagate.
        if (null == neInterface) {
            LOGGER.error("getIPInterfaceByName return null,device.Uuid:{},ifname :{}", device.getUuid(),
                srcDevice.get("srcDeviceIFName"));
            throw new ServiceException("getIPInterfaceByName return null,device.Uuid:{},ifname :{}", device.getUuid(),
                srcDevice.get("srcDeviceIFName"));
        } else if (neInterface.getIpAddr() != null) {
            srcDevice.put("sourceAddress", neInterface.getIpAddr().getIp());
            srcDevice.put("vrfName", neInterface.getVrf());
        } else {
            throw new SqmException(MessageFormat.format("Interface Ip cannot be null: device.Uuid :{0},ifName :{1}",
                device.getUuid(), srcDevice.get("srcDeviceIFName")));
        }
    }

    /**
     * Only a null targetName is replaced; an empty string is kept as it is.
     */
    private static void setTargetInfo(Map<String, String> targetDevice) {
        if (null == targetDevice.get("targetName")) {
            targetDevice.put("targetName", targetDevice.get("targetAddress"));
        }
    }

    /**
     * Only TWAMP requests are resolved. A lookup failure is logged and skipped, so that source
     * keeps the ifIndex of -1 that setIGPLink wrote before calling this method.
     */
    private static void fillIgpLinkForReportDelay(EnumTestType testType, TestVo vo) {
        if (testType != EnumTestType.TWAMP) {
            return;
        } else {
            for (Map<String, String> srcDevice : vo.getSrcDevices()) {
                try {
                    queryInterfaceIfIndex(srcDevice);
                } catch (ServiceException e) {
                    LOGGER.error(" queryInterfaceIfIndex failed", e);
                }
            }
        }
    }

    /**
     * Expects srcDeviceId and srcDeviceIFName to be present in the map, and stores the interface's
     * ifIndex as a decimal string under srcDeviceIfIndex. A missing interface throws, while a
     * missing IP is only logged and the ifIndex is still written.
     */
    private static void queryInterfaceIfIndex(Map<String, String> srcDevice) throws ServiceException {
        NeInterface neInterface =
            NeInvUtils.getIPInterfaceByNameWithException(srcDevice.get(SRC_DEVICE_ID),
                srcDevice.get(SRC_DEVICE_IF_NAME));
        if (null == neInterface) {
            LOGGER.error("getIPInterfaceByName return null,device.id:{},ifname :{}", srcDevice.get(SRC_DEVICE_ID),
                srcDevice.get(SRC_DEVICE_IF_NAME));
            throw new ServiceException("getIPInterfaceByName return null,device.Uuid:{},ifname :{}",
                srcDevice.get(SRC_DEVICE_ID), srcDevice.get(SRC_DEVICE_IF_NAME));
        } else if (null == neInterface.getIpAddr()) {
            // This branch falls through, so the ifIndex below is stored even when the interface
            // has no address.
            LOGGER.error("Interface Ip cannot be null:{}", srcDevice.get(SRC_DEVICE_ID));
        }
        srcDevice.put(SRC_DEV_IF_INDEX, String.valueOf(neInterface.getIfIndex()));
        LOGGER.warn("Interface Ip is:{},IfIndex is {}", neInterface.getIpAddr(), neInterface.getIfIndex());
    }

    /**
     * Overload for stored tests, used by batchUpdateTest. Only TwampTest instances are changed,
     * and the ifIndex is set only when the interface has an IP; otherwise the test keeps its
     * current ifIndex. A missing interface returns without throwing.
     */
    private static void queryInterfaceIfIndex(Test test) throws ServiceException {
        if (test instanceof TwampTest) {
            NeInterface neInterface = NeInvUtils.getIPInterfaceByNameWithException(test.getSrcDeviceId(),
                test.getSrcDeviceIFName());
            if (null == neInterface) {
                LOGGER.error("getIPInterfaceByName return null,device.id:{},ifname :{}", test.getSrcDeviceId(),
                    test.getSrcDeviceIFName());
                return;
            } else if (null != neInterface.getIpAddr()) {
                ((TwampTest) test).setIfIndex(Integer.parseInt(String.valueOf(neInterface.getIfIndex())));
                LOGGER.error("Interface Ip is:{},IfIndex is {}", neInterface.getIpAddr(), neInterface.getIfIndex());
            } else {
                LOGGER.error("Interface Ip cannot be null:{}", test.getSrcDeviceId());
            }
        }
    }

    /**
     * Stops the executors in order, allowing each TIMEOUT seconds before a forced shutdown, so
     * shutdown can take up to two minutes. On interrupt both executors are forced down at once.
     */
    @PreDestroy
    public void destroy() {
        try {
            scheduledExecutorService.shutdown();
            if (!scheduledExecutorService.awaitTermination(TIMEOUT, TimeUnit.SECONDS)) {
                scheduledExecutorService.shutdownNow();
            }
            invExecutor.shutdown();
            if (!invExecutor.awaitTermination(TIMEOUT, TimeUnit.SECONDS)) {
                invExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            LOGGER.error("awaitTermination interrupted");
            scheduledExecutorService.shutdownNow();
            invExecutor.shutdownNow();
        }
    }

    /**
     * Schedules two jobs on the single worker thread. One runs once, a minute after start-up, and
     * clears the on-demand tests left in the database for each registered type. The other runs
     * every rtpTestTimeOut milliseconds and deletes the RTP tests that RTPIDManager reports as
     * timed out.
     */
    @PostConstruct
    public void ini() {
        scheduledExecutorService.schedule(() -> {
            for (Map.Entry<EnumTestType, TestMgr> entry : testMgrFactory.getTestMgrs().entrySet()) {
                TestMapper mapper = myBatisDao.getMapper(TestMapper.class);
                // The mapper receives the test and ext entity simple names, which it uses as table
                // names.
                List<Long> ids = mapper.getOndemandTestId(entry.getValue().getTestClass().getSimpleName(),
                    entry.getValue().getExtClass().getSimpleName());
                if (ids.isEmpty()) {
                    continue;
                }
                // Non-forced deletion removes only UNDEPLOYED rows from the database, but
                // deleteTests still sends a device delete for every test in the list.
                batchDeleteTest(entry.getKey(), ids, false);
            }
        }, 1, TimeUnit.MINUTES);
        scheduledExecutorService.scheduleAtFixedRate(() -> {
            // Returns the ids per test type whose registration in RTPIDManager has passed the
            // timeout.
            Map<EnumTestType, List<Long>> map = RTPIDManager.INSTANCE.getTimeOutTests(rtpTestTimeOut);
            for (Map.Entry<EnumTestType, List<Long>> entry : map.entrySet()) {
                if (entry.getValue().isEmpty()) {
                    continue;
                }
                LOGGER.warn("RTP Test {} {} is timeout to delete", entry.getKey().toString(), entry.getValue().toString());
                for (long testId : entry.getValue()) {
                    // deleteRTPTest unregisters the id before deleting it, so the id is not
                    // returned again on the next run.
                    deleteRTPTest(testId, entry.getKey());
                }
            }
        }, rtpTestTimeOut, rtpTestTimeOut, TimeUnit.MILLISECONDS);
    }

    /**
     * Creation pipeline: the reconfigure shortcut, the session id range, owner enrichment, IGP
     * link and interface id conversion, the frequency check, the report delay check, building one
     * test per source and target pair, then persist and deploy. Failures found before the tests
     * are built return a failed result. A bean validation failure while building throws
     * SqmException, and nothing has been persisted at that point.
     */
    @Override
    public CustomOperationResult save(EnumTestType testType, TestVo vo) {
        CustomOperationResult operationResultWithPort = new CustomOperationResult();
        // 已带srcTestId的测试任务直接重新部署
        if (StringUtils.isNotEmpty(vo.getOwnerId()) && vo.getTestExt().containsKey("srcTestId")) {
            return reconfigFromSuper(vo, operationResultWithPort);
        }
        try {
            sessionIdProcessor.setDefaultSessionIdRange();
        } catch (IOException e) {
            operationResultWithPort.setSuccess(false);
            operationResultWithPort.setMsg("get sessionid status error");
            return operationResultWithPort;
        }
        // Returns true when enrichment failed and the failure is already in
        // operationResultWithPort.
        if (validateFillTwampTestForSuper(testType, vo, operationResultWithPort)) {
            return operationResultWithPort;
        }
        LOGGER.warn("[save twamp test][validate super][success]");
        // Must run before the VO lists are built, because it rewrites the ids and the ifIndex in
        // the raw source and target maps that getSrcDeviceVoList and getTargetAddVoList read.
        setIGPLink(testType, vo);
        TestMgr testMgr = testMgrFactory.get(testType);
        // One template ext is built from the request; generateTests clones it for each pair, so
        // every test starts from the same settings.
        TestExt tstExtTempForCreate = testMgr.createTestExt(vo.getTestExt(), null);
        List<SrcDeviceVo> srcDeviceVoLst = testMgr.getSrcDeviceVoList(vo.getSrcDevices());
        // Checked only for continual TWAMP requests, and the type of the first source device is
        // taken for every source.
        if (!CollectionUtils.isEmpty(vo.getSrcDevices()) && EnumSenderType.CONTINUAL == vo.getSenderType()
            && testType == EnumTestType.TWAMP) {
            OperationResult operationResult =
                checkFrequency(vo.getSrcDevices().get(0).get("srcDeviceType"), srcDeviceVoLst, tstExtTempForCreate);
            if (!operationResult.isSuccess()) {
                copyOperationResult(operationResult, operationResultWithPort);
                return operationResultWithPort;
            }
        }

        List<TargetAddVo> targetAddVosLst = testMgr.getTargetAddVoList(vo.getTargetAdds());
        OperationResult operationResult =
            twampValidator.checkReportDelay(testType, vo, srcDeviceVoLst, targetAddVosLst, tstExtTempForCreate);
        // Only the duplicate report delay error stops creation. Any other failure continues, and
        // getCustomOperationResult later overwrites the success flag, message and args of this
        // result.
        if (!operationResult.isSuccess() && "com.syberel.app.network.errormsg.check.igplink.reportdelay.repeated.error"
            .equalsIgnoreCase(operationResult.getMsg())) {
            copyOperationResult(operationResult, operationResultWithPort);
            return operationResultWithPort;
        }
        LOGGER.warn("[save twamp test][validate pm and delay][success]");

        List<Test> testList = new ArrayList<>(1000);
        List<TestExt> extList = new ArrayList<>(1000);
        // Fills testList and extList with one aligned entry per matched pair. A validation failure
        // inside throws out of save before anything is persisted.
        if (hasValidateAddList(new HasValidateAddListFuncParams(testType, vo, testMgr, tstExtTempForCreate),
            srcDeviceVoLst, targetAddVosLst, testList, extList)) {
            return null;
        }
        LOGGER.warn("[save twamp test][create test][success]");

        // Filled with the new ids during persistAndDeploy through getTestExt.
        List<Long> testIdList = new ArrayList<>(10);
        persistAndDeploy(new TestParam(testType, vo, testList, extList, testIdList), operationResultWithPort, testMgr);
        LOGGER.warn("[save twamp test][persistAndDeploy][success]");
        // The result succeeds when at least one test id was created, and its message is the id
        // list.
        return getCustomOperationResult(operationResult, operationResultWithPort, tstExtTempForCreate, testIdList);
    }

    /**
     * The order matters. Tests are persisted first so they get ids, then each id is copied into
     * its ext together with the port and uuid for the response, and only then are the exts
     * persisted under those ids. VPN records are inserted next, and deploy is submitted last,
     * after all rows exist.
     */
    private void persistAndDeploy(TestParam testParam, CustomOperationResult operationResultWithPort, TestMgr testMgr) {
        List<Test> testList = testParam.getTestList();
        EnumTestType testType = testParam.getTestType();
        setIPAddressTypes(testType, testList);
        fillResUuid(testParam, testType);
        batchPersistList(testList);
        Map<String, String> uuids = operationResultWithPort.getUuids();
        Map<String, String> ports = operationResultWithPort.getPorts();
        putUuidsAndPorts(testParam, uuids, ports);
        batchPersistList(testParam.getExtList());
        LOGGER.warn("[save twamp test][save test to sqmipranDB][success]");
        testMgr.insertVpn(testType, testList);
        TestVo vo = testParam.getVo();
        progressTest(testType, vo, testMgr, testList);
        LOGGER.info("save {}{} success! TestVo = {}", testType, Arrays.toString(testParam.getTestIdList().toArray()),
            JsonUtil.toJson(vo));
    }

    /**
     * TWAMP only. Collects the source and target device ids of each test and the two interface ids
     * of each ext, fetches their common uuids from inventory in two bulk queries, and writes them
     * back through fillData. Objects::toString turns a missing id into the string "null", and ids
     * absent from the inventory result get a null uuid.
     */
    private void fillResUuid(TestParam testParam, EnumTestType testType) {
        if (testType == EnumTestType.TWAMP) {
            List<String> enIds = testParam.getTestList().stream()
                .flatMap(test -> Stream.of(test.getSrcDeviceId(), ((IPNetWorkTest) test).getTargetDeviceId()))
                .map(Objects::toString).collect(Collectors.toList());
            List<String> infIds = testParam.getExtList().stream().flatMap(
                test -> Stream.of(((TwampTestExt) SQMCastUtils.castObject(test)).getSrcDevIfId(),
                    ((TwampTestExt) SQMCastUtils.castObject(test)).getSinkDevIfId())).map(Objects::toString)
                .collect(Collectors.toList());
            String commonUuid = "commonUuid";
            Map<String, Map<String, Object>> queryNeInventory =
                InvUtils.queryInventory("NE", "uuid", enIds, Collections.singletonList(commonUuid));
            Map<String, Map<String, Object>> queryInfInventory =
                InvUtils.queryInventory("IPInterface", "uuid", infIds, Collections.singletonList(commonUuid));
            // Keys are inventory result keys, which are unique, so toMap cannot meet duplicate
            // keys here.
            Map<String, String> neLongId2CommonUuidMap = queryNeInventory.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> String.valueOf(entry.getValue().get(COMMONUUID))));
            Map<String, String> infLongId2CommonUuidMap = queryInfInventory.entrySet().stream().collect(
                Collectors.toMap(Map.Entry::getKey, entry -> String.valueOf(entry.getValue().get(COMMONUUID))));
            fillData(testParam, neLongId2CommonUuidMap, infLongId2CommonUuidMap);
        }
    }

    /**
     * Casts every element to the TWAMP types, so it must only be called for TWAMP lists, as
     * fillResUuid does.
     */
    private void fillData(TestParam testParam, Map<String, String> neLongId2CommonUuidMap,
        Map<String, String> infLongId2CommonUuidMap) {
        testParam.getTestList().forEach(test -> {
            ((TwampTest) test).setSrcDeviceUuid(neLongId2CommonUuidMap.get(test.getSrcDeviceId()));
            ((TwampTest) test).setTargetDeviceUuid(
                neLongId2CommonUuidMap.get(((IPNetWorkTest) test).getTargetDeviceId()));
        });
        testParam.getExtList().forEach(ext -> {
            ((TwampTestExt) ext).setSrcDevIfUuid(infLongId2CommonUuidMap.get(((TwampTestExt) ext).getSrcDevIfId()));
            ((TwampTestExt) ext)
                .setSinkDevIfUuid(infLongId2CommonUuidMap.get(((TwampTestExt) ext).getSinkDevIfId()));
        });
    }

    private CustomOperationResult getCustomOperationResult(OperationResult operationResult,
        CustomOperationResult operationResultWithPort, TestExt tstExtTempForCreate, List<Long> testIdList) {
        // opRstSet overwrites the success flag, message and args of the report delay result before
        // they are copied into the response.
        opRstSet(operationResult, tstExtTempForCreate, testIdList);
        copyOperationResult(operationResult, operationResultWithPort);
        return operationResultWithPort;
    }

    /**
     * Reuses an existing test instead of creating one. The test is always loaded through the TWAMP
     * manager, and success is reported as soon as the redeploy is queued. The port and uuid in the
     * response are echoed from the request ext keyed by that test id, and the three helper keys
     * are then removed from the request map.
     */
    private CustomOperationResult reconfigFromSuper(TestVo vo, CustomOperationResult operationResultWithPort) {
        long srcTestId = Long.parseLong(vo.getTestExt().get("srcTestId"));
        TestMgr testMgr = testMgrFactory.get(EnumTestType.TWAMP);
        List<? extends Test> testList = testMgr.getTest(Arrays.asList(srcTestId), EnumDeployType.START);
        scheduledExecutorService.submit(() -> {
            // CREATEANDSTART pushes the whole configuration again, even though the test row
            // already exists.
            testMgr.deploy(testList, EnumDeployType.CREATEANDSTART);
        });
        LOGGER.info("batchDeployTest {} success!", srcTestId);
        operationResultWithPort.setSuccess(true);
        Map<String, String> ports = new HashMap<>();
        ports.put(String.valueOf(srcTestId), vo.getTestExt().get("srcUdpPort"));
        operationResultWithPort.setPorts(ports);
        Map<String, String> uuids = new HashMap<>();
        uuids.put(String.valueOf(srcTestId), vo.getTestExt().get("domainSrcTestUuid"));
        operationResultWithPort.setUuids(uuids);
        operationResultWithPort.setArgs(new String[] {String.valueOf(srcTestId)});
        vo.getTestExt().remove("srcTestId");
        vo.getTestExt().remove("srcUdpPort");
        vo.getTestExt().remove("domainSrcTestUuid");
        return operationResultWithPort;
    }

    /**
     * Pairs test i with ext i. This depends on generateTests always adding the two together, so
     * the lists keep the same length and order.
     */
    private void putUuidsAndPorts(TestParam testParam, Map<String, String> uuids, Map<String, String> ports) {
        for (int i = 0; i < testParam.getTestList().size(); i++) {
            Test testForCreate = testParam.getTestList().get(i);
            TestExt tstExt = getTestExt(testParam.getVo(), testParam.getExtList(), testParam.getTestIdList(), i,
                testForCreate);
            if (testParam.getTestType() == EnumTestType.TWAMP) {
                // The response maps are keyed by test id as a decimal string, for example "1024".
                ports.put(String.valueOf(testForCreate.getId()), String.valueOf(((TwampTestExt) tstExt).getSrcUdpPort()));
                putUUIDs(uuids, testForCreate, tstExt);
            }
        }
    }

    /**
     * For TWAMP, replaces common uuids in the link, device and interface keys of the source and
     * target maps with inventory uuids. When neReportDelay is given, every source first gets an
     * ifIndex of -1; with "ISTRUE" the real ifIndex is then looked up, and a failed lookup leaves
     * -1.
     */
    private void setIGPLink(EnumTestType testType, TestVo vo) {
        if (testType == EnumTestType.TWAMP) {
            // Only this first call also rewrites the target maps, with the mapping found for the
            // source link ids, so sources and targets end up with matching link ids.
            transferCommonuuidFromIp(vo.getSrcDevices(), vo.getTargetAdds(), "IGPLink", PROMPT_IGPLINK_ID);
            transferCommonuuidFromIp(vo.getSrcDevices(), null, "NE", SRC_DEVICE_ID);
            transferCommonuuidFromIp(vo.getSrcDevices(), null, "IPInterface", "srcDeviceIfId");
            transferCommonuuidFromIp(vo.getTargetAdds(), null, "NE", "targetDeviceId");
            transferCommonuuidFromIp(vo.getTargetAdds(), null, "IPInterface", "targetDeviceIfId");
        }
        if (!CollectionUtils.isEmpty(vo.getTestExt()) && !StringUtils
            .isEmpty(vo.getTestExt().get(NE_REPORT_DELAY))) {
            for (Map<String, String> srcDevice : vo.getSrcDevices()) {
                srcDevice.put(SRC_DEV_IF_INDEX, String.valueOf(-1));
            }
            if ("ISTRUE".equals(vo.getTestExt().get(NE_REPORT_DELAY))) {
                fillIgpLinkForReportDelay(testType, vo);
            }
        }
    }

    private void setIPAddressTypes(EnumTestType testType, List<Test> testList) {
        if (testType == EnumTestType.TWAMP) {
            for (Test tmpTest: testList) {
                TwampTest tmpTwamp = (TwampTest) tmpTest;
                tmpTwamp.setIPAddressTypes();
            }
        }
        if (testType == EnumTestType.ICMPTRACE) {
            for (Test tmpTest: testList) {
                TraceTest trace = (TraceTest) tmpTest;
                trace.setIPAddressTypes();
            }
        }
    }

    /**
     * Two phases. The values under key are gathered from src entries that carry a link id and are
     * not already all digits, in chunks of 3000, and each chunk is resolved through one inventory
     * query. Then every src entry (and sink entry, when given) whose value was resolved is
     * rewritten in place. For example, a value "ab-12" that inventory maps to uuid "9001" becomes
     * "9001", while "9001" is never queried. Nothing is rewritten when no value resolves.
     */
    private void transferCommonuuidFromIp(List<Map<String, String>> src, List<Map<String, String>> sink, String resType,
        String key) {
        Map<String, String> invKeys = new HashMap<>(src.size());
        // 初始化批量查询
        Optional.ofNullable(src).ifPresent(
            list -> ListUtils.partition(list, 3000).stream().forEach(sub -> {
                Set<String> commonuuids = sub.stream().filter(
                    item -> StringUtils.isNotEmpty(item.get(PROMPT_IGPLINK_ID)) && StringUtils
                        .isNotEmpty(item.get(key)) && !matchLongId(item.get(key))).map(ele -> ele.get(key))
                    .collect(Collectors.toSet());
                if (!CollectionUtils.isEmpty(commonuuids)) {
                    Map<String, Object> filter = new HashMap<>();
                    filter.put(COMMONUUID, commonuuids);
                    Map<String, Map<String, Object>> invs = NeInvUtils.getInvsByKeyPromptWithException(resType, filter,
                        "showName,uuid,commonuuid", COMMONUUID);
                    invs.entrySet().stream()
                        .forEach(ele -> invKeys.put(ele.getKey(), ele.getValue().get("uuid").toString()));
                }
            }));
        // When no value resolved, both lists are returned untouched.
        if (CollectionUtils.isEmpty(invKeys)) {
            return;
        }
        src.stream().filter(item -> StringUtils.isNotEmpty(item.get(key)) && invKeys.containsKey(item.get(key)))
            .forEach(ele -> ele.put(key, invKeys.get(ele.get(key))));
        Optional.ofNullable(sink).ifPresent(
            list -> list.stream().filter(item -> StringUtils.isNotEmpty(item.get(key)) && invKeys.containsKey(item.get(key)))
                .forEach(ele -> ele.put(key, invKeys.get(ele.get(key)))));
    }

    /**
     * True only when the whole string is digits: "123" matches, "12a" and "" do not. Such values
     * are treated as already converted.
     */
    private boolean matchLongId(String linkServiceId) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(linkServiceId);
        return matcher.matches();
    }

    /**
     * For external-probe sources, the session id becomes the test id cast to int; this reaches the
     * database because the exts are persisted after this call. The uuid returned to the caller
     * comes from IDGenerate and IDGenUtil, based on the ext id. When generation fails, the failure
     * is logged and that test has no uuid entry in the response.
     */
    private void putUUIDs(Map<String, String> uuids, Test testForCreate, TestExt tstExt) {
        try {
            if (!Objects.isNull(testForCreate.getSrcDevice()) && testForCreate.getSrcDevice() instanceof ExternalProbe) {
                ((TwampTestExt) tstExt).setSessionId((int) testForCreate.getId());
            }
            long longId = IDGenerate.getCommonLongID(String.valueOf(tstExt.getId()));
            Map<Long, String> idgenResult = IDGenUtil.getUUIDByLongID(Collections.singletonList(longId));
            String twampTestUuid = idgenResult.get(longId);
            uuids.put(String.valueOf(testForCreate.getId()), twampTestUuid);
        } catch (ServiceException e) {
            LOGGER.error("generate Twamp Test Uuid failed, Test is is {}", tstExt.getId());
        }
    }

    /**
     * Returns true when enrichment threw a ServiceException, after filling the failed response. A
     * false return means the caller may continue.
     */
    private boolean validateFillTwampTestForSuper(EnumTestType testType, TestVo vo,
        CustomOperationResult operationResultWithPort) {
        try {
            fillTwampTestForSuper(testType, vo);
            return false;
        } catch (ServiceException e) {
            LOGGER.error(" fillTwampTestForSuper failed", e);
            LOGGER.warn("[save twamp test][validate super][fail]");
            operationResultWithPort.setSuccess(false);
            operationResultWithPort.setMsg("getDevice or IP Interface by U2000 Uuid failed");
            return true;
        }
    }

    /**
     * Continual tests, and on-demand tests whose first ext posts to the event-monitor result path,
     * go through the inventory and continual deploy path. All others are tracked for timeout.
     * An empty list of on-demand tests goes to the on-demand path.
     */
    private void progressTest(EnumTestType testType, TestVo vo, TestMgr testMgr, List<Test> testList) {
        if (vo.getSenderType() == EnumSenderType.CONTINUAL || (!testList.isEmpty() && null != testList.get(0)
            && null != testList.get(0).getTestExt() && "/rest/svc/sqm_network/v1/eventmonitorresult/result"
            .equals(testList.get(0).getTestExt().getResultProcessorUrls()))) {
            processContinualTest(testType, testMgr, testList);
        } else {
            processOndemandTest(testType, testMgr, testList);
        }
    }

    /**
     * Pairs every source with every target. A pair is skipped when the source has a link id and
     * the target's differs, or when their IP families differ. Linked pairs also look up the target
     * NE, one inventory call per pair, skip it when it is missing and may mark it third party.
     * When the source carries an L3 link id, only targets with an equal L3 link id are kept. For
     * example, 2 sources and 3 targets without link ids give 6 tests.
     */
    private boolean hasValidateAddList(HasValidateAddListFuncParams hasValidateAddListFuncParams,
        List<SrcDeviceVo> srcDeviceVoLst, List<TargetAddVo> targetAddVosLst, List<Test> testList,
        List<TestExt> extList) {
        for (SrcDeviceVo srcDeviceVo : srcDeviceVoLst) {
            for (TargetAddVo targetAddVo : targetAddVosLst) {
                if (((srcDeviceVo.getLinkServiceID() != null) && (!srcDeviceVo.getLinkServiceID()
                    .equals(targetAddVo.getLinkServiceID()))) || ((srcDeviceVo.getLinkServiceID() != null)
                    && !isIpTypeMatchedIgpLink(srcDeviceVo, targetAddVo))) {
                    continue;
                }
                if (srcDeviceVo.getLinkServiceID() != null) {
                    String neUuid = targetAddVo.getTargetDeviceId();
                    Map<String, Map<String, Object>> neData =
                        InvUtils.queryInventory("NE", "uuid", Arrays.asList(neUuid),
                            Arrays.asList("productName"));
                    if (!neData.containsKey(neUuid)) {
                        continue;
                    }
                    // This changes the shared target object, so the type applies to every later
                    // pair that uses this target.
                    if (Objects.equals(neData.get(neUuid).get("productName"), "ZXR10")) {
                        targetAddVo.setTargetDeviceType(EnumTargetDeviceType.THIRD_PARTY);
                    }
                }
                if (isFromSrv6Invocation(srcDeviceVo)) {
                    if (srcDeviceVo.getL3LinkId().equals(targetAddVo.getL3LinkId())) {
                        generateTests(hasValidateAddListFuncParams, testList, extList, srcDeviceVo, targetAddVo);
                    }
                    // The shared generateTests call below is skipped for SRv6 sources whether or
                    // not the L3 link ids matched.
                    continue;
                }
                generateTests(hasValidateAddListFuncParams, testList, extList, srcDeviceVo, targetAddVo);
            }
        }
        return false;
    }

    private boolean isFromSrv6Invocation(SrcDeviceVo srcDeviceVo) {
        return StringUtils.isNotEmpty(srcDeviceVo.getL3LinkId());
    }

    /**
     * Builds one test and its ext for a source and target pair. A clone failure logs and drops
     * only that pair. A validation failure throws SqmException, which aborts the whole save. The
     * test and the ext are added to the lists together so that the indexes stay aligned for
     * putUuidsAndPorts.
     */
    private void generateTests(HasValidateAddListFuncParams hasValidateAddListFuncParams, List<Test> testList,
        List<TestExt> extList, SrcDeviceVo srcDeviceVo, TargetAddVo targetAddVo) {
        TestExt tstExt;
        try {
            // cloneBean copies bean properties into a new instance, so changes to this pair's ext
            // do not reach the shared template.
            tstExt = (TestExt) BeanUtils.cloneBean(hasValidateAddListFuncParams.getTstExtTempForCreate());
        } catch (InstantiationException | InvocationTargetException | NoSuchMethodException
            | IllegalAccessException e) {
            LOGGER.error("CloneNotSupportedException");
            return;
        }
        if (tstExt == null) {
            return;
        }
        Test testForCreate = hasValidateAddListFuncParams.getTestMgr().createTest(srcDeviceVo, targetAddVo);
        testForCreate.setSenderType(hasValidateAddListFuncParams.getVo().getSenderType());
        // The nickname comes from the source when it has one, otherwise from the target, and
        // otherwise from the request.
        if (srcDeviceVo.getNickName() != null) {
            testForCreate.setNickName(srcDeviceVo.getNickName());
            if (tstExt instanceof TwampTestExt) {
                TwampTestExt twampTestExt = (TwampTestExt) tstExt;
                String twampName = srcDeviceVo.getTwampName();
                twampTestExt.setTwampName(twampName);
                twampTestExt.setTargetDeviceIfName(targetAddVo.getTargetDeviceIfName());
            }
        } else {
            testForCreate.setNickName(targetAddVo.getNickName() == null ? hasValidateAddListFuncParams.getVo().getNickName() :
                targetAddVo.getNickName());
            if (tstExt instanceof TwampTestExt) {
                TwampTestExt twampTestExt = (TwampTestExt) tstExt;
                twampTestExt.setTargetDeviceIfName(targetAddVo.getTargetDeviceIfName());
            }
        }

        fillIpInfUuid(tstExt, srcDeviceVo, targetAddVo);
        setCreateTime(testForCreate);
        if (TwampAuxilyUtil.isOwnerAppNotEmpty(tstExt)) {
            // Tests whose ext names an owner app start as DEPLOYING instead of the status
            // createTest gave them.
            testForCreate.setTestStatus(EnumTestStatus.DEPLOYING);
        }
        hasValidateAddListFuncParams.getTestMgr().specialProcessForCreate(testForCreate, tstExt, targetAddVo);
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        // Each pair is validated after all fields are filled, so type-specific processing and the
        // interface ids are covered.
        if (!isValidate(factory.getValidator(), tstExt, testForCreate)) {
            throw new SqmException(String.format(Locale.ROOT, "save %s error, isValidate failed!",
                hasValidateAddListFuncParams.getTestType()));
        }
        setTestForCreate(hasValidateAddListFuncParams, srcDeviceVo, testForCreate);
        testList.add(testForCreate);
        extList.add(tstExt);
    }

    /**
     * Records which interfaces the TWAMP session runs between; fillResUuid later converts these
     * ids to common uuids.
     */
    private void fillIpInfUuid(TestExt tstExt, SrcDeviceVo srcDeviceVo, TargetAddVo targetAddVo) {
        if (tstExt instanceof TwampTestExt) {
            TwampTestExt twampTestExt = (TwampTestExt) tstExt;
            twampTestExt.setSrcDevIfId(srcDeviceVo.getSrcDeviceIfId());
            twampTestExt.setSinkDevIfId(targetAddVo.getTargetDeviceIfId());
        }
    }

    /**
     * Only TWAMP tests get a create time here; other types keep whatever createTest set.
     */
    private void setCreateTime(Test testForCreate) {
        if (testForCreate.getTestType() == EnumTestType.TWAMP) {
            testForCreate.setCreateTime(System.currentTimeMillis());
        }
    }

    private boolean isIpTypeMatchedIgpLink(SrcDeviceVo srcDeviceVo, TargetAddVo targetAddVo) {
        boolean isIpTypeMatchedIgpLink = false;
        if (srcDeviceVo.getLinkServiceID() != null && srcDeviceVo.getLinkServiceID().equals(targetAddVo
            .getLinkServiceID())) {
            if (IPAddress.isIPv6Address(srcDeviceVo.getSourceAddress()) && IPAddress.isIPv6Address(targetAddVo
                .getTargetAddress())) {
                isIpTypeMatchedIgpLink = true;
            }
            if (IPAddress.isIPv4Address(srcDeviceVo.getSourceAddress()) && IPAddress.isIPv4Address(targetAddVo
                .getTargetAddress())) {
                isIpTypeMatchedIgpLink = true;
            }
        }
        return isIpTypeMatchedIgpLink;
    }

    /**
     * TWAMP only. Integer.parseInt throws NumberFormatException unless the source carries a
     * decimal ifIndex string, such as the -1 that setIGPLink writes.
     */
    private void setTestForCreate(HasValidateAddListFuncParams hasValidateAddListFuncParams, SrcDeviceVo srcDeviceVo,
        Test testForCreate) {
        if (testForCreate instanceof TwampTest) {
            ((TwampTest) testForCreate).setTestFlag(hasValidateAddListFuncParams.getVo().getTestFlag());
            ((TwampTest) testForCreate).setLinkServiceID(srcDeviceVo.getLinkServiceID());
            ((TwampTest) testForCreate).setIfIndex(Integer.parseInt(srcDeviceVo.getIfIndex()));
            // 设置南向测试任务ID
            String simplestTestcaseId = srcDeviceVo.getSimplestNorthTestcaseId();
            String ownerId = hasValidateAddListFuncParams.getVo().getOwnerId();
            // North test case fields are set when either the request owner or the source's test
            // case id is non-empty, and TwampAuxilyUtil chooses which one becomes the owner.
            if (StringUtils.isNotEmpty(ownerId) || StringUtils.isNotEmpty(simplestTestcaseId)) {
                ((TwampTest) testForCreate).setSimplestNorthTestcaseId(simplestTestcaseId);
                ((TwampTest) testForCreate).setOwnerId(TwampAuxilyUtil.getOwnerId(simplestTestcaseId, ownerId));
                ((TwampTest) testForCreate).setSrcTestId(srcDeviceVo.getSuperTestId());
            }
            if (hasValidateAddListFuncParams.getVo().getTestExt() != null) {
                // Only the exact value "TELEMETRY" selects telemetry; any other value, including a
                // missing one, selects SNMP.
                boolean isTelemetry = StringUtils
                    .equals(hasValidateAddListFuncParams.getVo().getTestExt().get("acquisitionType"),
                        "TELEMETRY");
                EnumDataAcquisitionProtocol acquisitionProtocol = isTelemetry ?
                    EnumDataAcquisitionProtocol.TELEMETRY :
                    EnumDataAcquisitionProtocol.SNMP;
                ((TwampTest) testForCreate).setDataAcquisitionProtocol(acquisitionProtocol);
            }
        }
    }

    /**
     * Overwrites the VO's owner before saving, so an owner given here together with srcTestId in
     * the ext takes the reconfigure shortcut.
     */
    @Override
    public OperationResult saveTest(EnumTestType testType, String ownerId, TestVo vo) {
        vo.setOwnerId(ownerId);
        return save(testType, vo);
    }

    /**
     * Persists in chunks of 200 and sleeps 100 ms after each one, the last included. For example,
     * 450 items make three calls (200, 200 and 50) with about 300 ms of sleeping. An interrupt is
     * logged and the loop goes on with the next chunk.
     */
    private <T> void batchPersistList(List<T> list) {
        for (int i = 0; i < list.size(); i += BATCH_PAGE) {
            List<T> subList = list.subList(i, Math.min(i + BATCH_PAGE, list.size()));
            dao.persistList(subList);
            try {
                TimeUnit.MILLISECONDS.sleep(SLEEPTIME);
            } catch (InterruptedException e) {
                LOGGER.error("import twamp test interrupted exception");
            }
        }
    }

    /**
     * Returns true when updateTest must stop without the full update. A RUNNING test returns true
     * without writing anything here; the caller has already saved a changed nickname. An
     * UNDEPLOYED test with a non-empty cycle template name has only its threshold template id
     * copied onto the stored ext row. cycTpName is read only from TwampTest, so for other classes
     * it stays null and this method returns false.
     */
    private boolean isBoolean(EnumTestType testType, TestMgr testMgr, long id, TestExt tstExt, Test test) {
        //valid test is running
        if (test.getTestStatus() == EnumTestStatus.RUNNING) {
            LOGGER.info("test is running,only modify nickname and ThreholdTemplate");
            return true;
        }
        String cycTpName = null;
        if (test instanceof TwampTest) {
            cycTpName = ((TwampTest) test).getCycTpName();
        }
        if (cycTpName != null && (test.getTestStatus() == EnumTestStatus.UNDEPLOYED)) {
            if (testType == EnumTestType.TWAMP && !StringUtils.isEmpty(cycTpName)) {
                TestExt extDB = dao.findById(testMgr.getExtClass(), id);
                ((TwampTestExt) extDB).setThresholdTemplateId(((TwampTestExt) tstExt).getThresholdTemplateId());
                dao.updateById(extDB);
                LOGGER.info("test is undeployed,only modify nickname and ThreholdTemplate {}", testType);
                return true;
            }
            if (testType == EnumTestType.ICMPJITTER && !StringUtils.isEmpty(cycTpName)) {
                TestExt extDB = dao.findById(testMgr.getExtClass(), id);
                ((IcmpJitterTestExt) extDB).setThresholdTemplateId(((IcmpJitterTestExt) tstExt).getThresholdTemplateId());
                dao.updateById(extDB);
                LOGGER.info("test is undeployed,only modify nickname and ThreholdTemplate {}", testType);
                return true;
            }
        }
        return false;
    }

    /**
     * With ids, the message is the list text, for example "[101, 102]"; without ids it is the
     * failure message key. The args always carry the period label for the template's frequency.
     */
    private void opRstSet(OperationResult opRst, TestExt tstExtTemp, List<Long> testIdList) {
        if (testIdList.isEmpty()) {
            opRst.setSuccess(false);
            opRst.setMsg("com.syberel.app.network.createFailed");
        } else {
            opRst.setSuccess(true);
            opRst.setMsg(testIdList.toString());
        }
        opRst.setArgs(new String[] {PeriodConstant.getPeriodMap().get(tstExtTemp.getFrequency())});
    }

    /**
     * 判断周期的性能测试是否符合约束
     */
    private OperationResult checkFrequency(String srcDeviceType, List<SrcDeviceVo> srcDeviceVos, TestExt ext) {
        // The check passes at once when it does not apply. Otherwise the source ids that match
        // [\w-]+ are queried against the existing continual tests. Each row the mapper returns is
        // taken as a conflict, shown as "device name: period label", and fails the result. With no
        // rows, checkTelemetryCycle still runs.
        OperationResult operationResult = new OperationResult();
        operationResult.setSuccess(true);

        if (isaBoolean(srcDeviceType, ext)) {
            return operationResult;
        }

        Set<String> srcDeviceIdSet = new HashSet<>(srcDeviceVos.size());
        for (SrcDeviceVo vo : srcDeviceVos) {
            // Ids made of other characters are left out of the query instead of being rejected.
            if (vo.getSrcDeviceId().matches("[\\w\\-]+")) {
                srcDeviceIdSet.add(vo.getSrcDeviceId());
            }
        }

        if (srcDeviceIdSet.isEmpty()) {
            return operationResult;
        }

        TwampMapper mapper = myBatisDao.getMapper(TwampMapper.class);
        List<Map<String, Object>> list = mapper.getFrequency(EnumSenderType.CONTINUAL, ext.getFrequency(), srcDeviceIdSet);
        if (CollectionUtils.isEmpty(list)) {

            checkTelemetryCycle(srcDeviceIdSet, ext, operationResult);

            return operationResult;

        }

        String[] msgArgs = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            String srcDeviceName = (String) list.get(i).get(SRC_DEVICE_NAME);
            // The cast unboxes the value, so the mapper must return the frequency as an Integer.
            int frequency = (int) list.get(i).get("frequency");
            msgArgs[i] = srcDeviceName + ": " + PeriodConstant.getPeriodMap().get(frequency);
        }
        operationResult.setSuccess(false);
        operationResult.setMsg("com.syberel.app.network.errormsg.check.frequency.error");
        operationResult.setArgs(msgArgs);
        LOGGER.error("Creation\u00a0failure.\u00a0A\u00a0device\u00a0supports\u00a0creation\u00a0of\u00a0test\u00a0cases\u00a0only\u00a0within\u00a0the\u00a0same\u00a0"
            + "period. {}", Arrays.toString(msgArgs));
        return operationResult;
    }

    /**
     * Applies only at the 60 frequency and casts the ext to TwampTestExt, which holds because save
     * calls the frequency check only for TWAMP. Rows returned are conflicts: each becomes "device
     * name : label", for example "10s". A stored cycle without a label shows as "null".
     */
    private void checkTelemetryCycle(Set<String> srcDeviceIdSet, TestExt ext, OperationResult operationResult) {
        if (TELEMETRY_REPORT_CYCLE != ext.getFrequency()){
            return;
        }
        TwampTestExt testExt = (TwampTestExt) ext;
        TwampMapper mapper = myBatisDao.getMapper(TwampMapper.class);
        List<Map<String, Object>> list = mapper
            .getTelemetryCycle(EnumSenderType.CONTINUAL, testExt.getFrequency(), testExt.getTelemetryAcquisitionCycle().ordinal(), srcDeviceIdSet);
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        String[] msgArgs = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            String srcDeviceName = (String) list.get(i).get(SRC_DEVICE_NAME);
            int telemetryAcquisitionCycle = (Integer) list.get(i).get("telemetryAcquisitionCycle");
            msgArgs[i] = srcDeviceName + " : " + TELEMETRY_CYCLE_MAP.get(telemetryAcquisitionCycle);
        }
        operationResult.setSuccess(false);
        operationResult.setMsg("com.syberel.app.network.errormsg.check.telemetryCycle.error");
        operationResult.setArgs(msgArgs);
        LOGGER.error("Creation\u00a0failure.\u00a0Telemetry Acquisition Period is not same with before. {}",
            Arrays.toString(msgArgs));
    }

    /**
     * True means the frequency check is skipped: there is no ext or no source type, or the source
     * type is neither NE nor PTN.
     */
    private boolean isaBoolean(String srcDeviceType, TestExt ext) {
        return ext == null || srcDeviceType == null
            || (!EnumProbeClass.NE.name().equals(srcDeviceType) && !EnumProbeClass.PTN
            .name().equals(srcDeviceType));
    }

    /**
     * The test is checked first, and its violations stop validation before the ext is checked. The
     * ext is then validated under the NE group for NetworkElement sources and the Probe group for
     * any other source.
     */
    private boolean isValidate(Validator validator, TestExt tstExtTemp, Test test) {
        Set<ConstraintViolation<Test>> testViolations = validator.validate(test);
        if (!testViolations.isEmpty()) {
            LOGGER.error(testViolations.toString());
            return false;
        }
        Set<ConstraintViolation<TestExt>> extViolations;
        if (test.getSrcDevice() instanceof NetworkElement) {
            extViolations = validator.validate(tstExtTemp, NE.class);
        } else {
            extViolations = validator.validate(tstExtTemp, Probe.class);
        }
        if (!extViolations.isEmpty()) {
            LOGGER.error(extViolations.toString());
            return false;
        }
        return true;
    }

    /**
     * Accepts null, the empty string and any string of ASCII letters and digits only. For example,
     * "tpl01" passes and "tpl-01" fails.
     */
    private boolean validataTemplateId(String content) {
        final String validationOption = "^[0-9a-zA-Z]*$";
        if (content == null || content.matches(validationOption)) {
            return true;
        }
        return false;
    }

    /**
     * Each id is registered with RTPIDManager before deploy is queued, so the timeout job deletes
     * the test unless it is kept alive.
     */
    private void processOndemandTest(EnumTestType testType, TestMgr testMgr, List<Test> testList) {
        for (Test t : testList) {
            RTPIDManager.INSTANCE.put(testType, t.getId());
        }
        scheduledExecutorService.submit(() -> {
            testMgr.deploy(testList, EnumDeployType.CREATEANDSTART);
        });
    }

    /**
     * The inventory create and the deploy run in the same task, so the inventory entry exists
     * before the device is configured. In the super scene, TWAMP tests go through the south API
     * instead of the manager.
     */
    private void processContinualTest(EnumTestType testType, TestMgr testMgr, List<Test> testList) {
        scheduledExecutorService.submit(() -> {
            inventoryAdaptor.create(testType, testList);
            // deploy test to probes
            if (IS_SUPER && testType == EnumTestType.TWAMP) {
                superTestDeployMgr.crtTwampBySouthApi(testList, "config");
            } else {
                testMgr.deploy(testList, EnumDeployType.CREATEANDSTART);
            }
        });
    }

    @Override
    public Page getList(EnumTestType testType, Page page) {
        return testMgrFactory.get(testType).findTestsFromDB(testType, page);
    }

    @Override
    public Map<String, String> getTwampList(EnumTestType testType, Page page) {
        return testMgrFactory.get(testType).findTwampMonitorList(testType, page);
    }

    /**
     * Reads the total count first, then the page rows, and derives each VPN's status: both min and
     * max "0" gives FAILURE, both "4" gives SUCCESS, and any mix, such as min "0" with max "4",
     * gives PARTIAL_SUCCESS. The helper keys are removed before the rows are copied into VpnRsp
     * objects.
     */
    @Override
    public VpnTest getVpnList(Page page) {
        VpnMapper vpnMapper = myBatisDao.getMapper(VpnMapper.class);
        if (LOGGER.isInfoEnabled()) {
            // The rendered SQL is built only when info logging is on, because building it requires
            // a call into the SQL session.
            LOGGER.info("sql:{}",
                SQLPrinter.getNamespaceSql(myBatisDao.getMapperMgr().getSqlSession(),
                    VpnMapper.class.getName() + ".getVpnList", page));
        }
        page.setRecordSum(vpnMapper.count(page));
        List<Map<String, String>> vpnList = vpnMapper.getVpnList(page);
        for (Map<String, String> vpnMap : vpnList) {
            vpnMap.put(MONITOR_STATUS, "PARTIAL_SUCCESS");
            if ("0".equals(vpnMap.get(MIN_STATUS)) && "0".equals(vpnMap.get(MAX_STATUS))) {
                vpnMap.put(MONITOR_STATUS, "FAILURE");
            }
            if ("4".equals(vpnMap.get(MIN_STATUS)) && "4".equals(vpnMap.get(MAX_STATUS))) {
                vpnMap.put(MONITOR_STATUS, "SUCCESS");
            }
            vpnMap.remove(MIN_STATUS);
            vpnMap.remove(MAX_STATUS);
        }
        VpnTest vpnTest = new VpnTest();
        vpnTest.setCurPageIndex(page.getCurPageIndex());
        vpnTest.setRecordSum(page.getRecordSum());
        vpnTest.setOffset(page.getOffset());
        vpnTest.setOrder(page.getOrder());
        vpnTest.setSort(page.getSort());
        vpnTest.setRecNumPerPage(page.getRecNumPerPage());
        vpnTest.setPageNum(page.getPageNum());
        vpnTest.setQryParaMap(page.getQryParaMap());
        // String.valueOf renders a null list as "null".
        vpnTest.setResIdList(String.valueOf(page.getResIdList()));
        for (Map<String, String> map : vpnList) {
            VpnRsp rsp = new VpnRsp();
            rsp.setConfigureTime(map.get("configureTime"));
            rsp.setVpnName(map.get("vpnName"));
            rsp.setVpnType(map.get("vpnType"));
            rsp.setSrcDeviceName(map.get(SRC_DEVICE_NAME));
            rsp.setDstDeviceName(map.get("dstDeviceName"));
            rsp.setMonitorProtocal(map.get("monitorProtocal"));
            // String.valueOf is used because the raw row value may not be a String.
            rsp.setInstanceNum(String.valueOf(map.get("instanceNum")));
            rsp.setMonitorStatus(map.get(MONITOR_STATUS));
            vpnTest.getCurPageViewList().add(rsp);
        }
        return vpnTest;
    }

    @Override
    public Page getInvList(EnumTestType testType, Page page) {
        // The filter passed to the inventory is empty, and of the page only the view list is
        // replaced.
        Map<String, Object> qryParas = new HashMap<>(10);
        List<Map<String, Object>> invList = InvQryUtil
            .getInv(EnumInvType.RAW, testType.getName(), "uuid,dsrcResID,area3", qryParas);
        page.setCurPageViewList(invList);
        return page;
    }

    /**
     * Loads the tests with their deploy data and deletes them through deleteTests, which removes
     * database rows as isForceDel allows and queues the device delete.
     */
    @Override
    public List<? extends Test> batchDeleteTest(EnumTestType testType, List<Long> idLst, boolean isForceDel) {
        TestMgr testMgr = testMgrFactory.get(testType);
        List<? extends Test> testList = testMgr.getTest(idLst, EnumDeployType.DELETE);
        deleteTests(testType, testList, isForceDel);
        LOGGER.info("batchDeleteTest {} {} success!", testType, Arrays.toString(idLst.toArray()));
        return TwampAuxilyUtil.loopTestLst(testList);
    }

    @Override
    public List<? extends Test> getTestList(EnumTestType testType, List<Long> idLst) {
        return getTestList(testType, null, idLst);
    }

    @Override
    public List<? extends Test> getTestList(EnumTestType testType, String ownerId, List<Long> idLst) {
        TestMgr testMgr = testMgrFactory.get(testType);
        // A non-empty owner restricts the result to that owner's tests.
        if (StringUtils.isNotEmpty(ownerId)) {
            return dao.findByCriteria(testMgr.getTestClass(), Restrictions.equal("ownerId", ownerId),
                Restrictions.inCriterion("id", idLst));
        } else {
            return dao.findByCriteria(testMgr.getTestClass(), Restrictions.inCriterion("id", idLst));
        }
    }

    @Override
    public OperationResult batchStartTest(EnumTestType testType, List<Long> idLst) {
        return batchStartTest(testType, idLst, false);
    }

    /**
     * Returns null when no test or ext row matches. Unless isCycleTest is set, tests on offline
     * probes fail the whole call with the probe names as args. Every requested id is then marked
     * RUNNING in the database before the async deploy runs.
     */
    @Override
    public OperationResult batchStartTest(EnumTestType testType, List<Long> tmpIdLst, boolean isCycleTest) {
        OperationResult opRst = new OperationResult();
        opRst.setSuccess(true);
        TestMgr testMgr = testMgrFactory.get(testType);
        List<? extends Test> testList =
            dao.findByCriteria(testMgr.getTestClass(), Restrictions.inCriterion("id", tmpIdLst));
        List<? extends TestExt> extListVariable =
            dao.findByCriteria(testMgr.getExtClass(), Restrictions.inCriterion("id", tmpIdLst));
        if (CollectionUtils.isEmpty(testList) || CollectionUtils.isEmpty(extListVariable)) {
            return null;
        }

        if (!isCycleTest) {
            Map<String, String> offlineProbeMapOnTest = validateProbeIsOnline(testList);
            if (!CollectionUtils.isEmpty(offlineProbeMapOnTest)) {
                opRst.setSuccess(false);
                opRst.setArgs(convertStringArray(offlineProbeMapOnTest));
                opRst.setMsg(JsonUtil.toJson(testList));
                return opRst;
            }
        }

        TestMapper mapper = myBatisDao.getMapper(TestMapper.class);
        mapper.updateTestStatusAndTime(testMgr.getTestClass().getSimpleName(), EnumTestStatus.RUNNING.ordinal(), tmpIdLst,
            System.currentTimeMillis());
        SdnIpLinkMgr.addSdnIpLink(testList);
        // The maps hold the rows read before the status update. forTest relies on these old
        // statuses because the database already says RUNNING.
        Map<Long, TestExt> extMap = new HashMap<>(extListVariable.size());
        for (TestExt tExt : extListVariable) {
            extMap.put(tExt.getId(), tExt);
        }
        Map<Long, Test> testMap = new HashMap<>(testList.size());
        for (Test t : testList) {
            testMap.put(t.getId(), t);
        }
        scheduledExecutorService.submit(() -> {
            forTest(tmpIdLst, testMgr, extMap, testMap);
        });
        opRst.setMsg(JsonUtil.toJson(testList));
        LOGGER.info("batchStartTest {} {} success!", testType, Arrays.toString(tmpIdLst.toArray()));
        return opRst;
    }

    /**
     * Reloads the tests with deploy data and attaches the ext from the earlier read. A test that
     * was UNDEPLOYED gets CREATEANDSTART, a STOPPED one gets START, and tests in any other state
     * get no deploy.
     */
    private void forTest(List<Long> idLst, TestMgr testMgr, Map<Long, TestExt> extMap, Map<Long, Test> testMap) {
        List<? extends Test> testListWithExtAndDev = testMgr.getTest(idLst, EnumDeployType.START);
        if (CollectionUtils.isEmpty(testListWithExtAndDev)) {
            LOGGER.error("testListWithExtAndDev is empty! idLst is {}", JsonUtil.toJson(idLst));
            return;
        }

        List<Test> undeployedList = new ArrayList<>();
        List<Test> stopList = new ArrayList<>();

        for (Test t : testListWithExtAndDev) {
            t.setTestExt(extMap.get(t.getId()));
            if (t instanceof TwampTest) {
                ((TwampTest) t).setIPAddressTypes();
            }
            if (t instanceof TraceTest) {
                ((TraceTest) t).setIPAddressTypes();
            }
            // The earlier snapshot is used, not the reloaded test, because the database status has
            // already been set to RUNNING.
            Test oldTest = testMap.get(t.getId());
            if (oldTest.getTestStatus() == EnumTestStatus.UNDEPLOYED) {
                undeployedList.add(t);
            } else if (oldTest.getTestStatus() == EnumTestStatus.STOPPED) {
                stopList.add(t);
            }
        }

        testMgr.deploy(undeployedList, EnumDeployType.CREATEANDSTART);
        testMgr.deploy(stopList, EnumDeployType.START);
    }

    /**
     * For TWAMP tests with NE sources, assigns a fresh session id for each source device and saves
     * it before starting. batchStartTest reads the ext rows again, so it sees the new id. The
     * online probe check is skipped.
     */
    public OperationResult batchStartCycleTest(EnumTestType testType, List<Long> idLst) {
        TestMgr testMgr = testMgrFactory.get(testType);
        List<? extends Test> testList = testMgr.getTest(idLst, EnumDeployType.START);
        if (testType == EnumTestType.TWAMP) {
            for (Test t : testList) {
                if (t.getSrcDevice() instanceof NetworkElement) {
                    TestExt tExt = t.getTestExt();
                    TwampTest twampTest = (TwampTest) t;
                    TwampTestExt twampTestExt = (TwampTestExt) tExt;
                    TwampTestMgr twampTestMgr = (TwampTestMgr) testMgr;
                    twampTestExt.setSessionId(twampTestMgr.getAssignedSessionId(twampTest.getSrcDeviceId()));
                    dao.updateById(twampTestExt);
                }
            }
        }
        return batchStartTest(testType, idLst, true);
    }

    /**
     * Collects the probe-class sources and then removes those reported online, so the map returned
     * holds only offline probes, keyed by id. For example, tests on probes A and B with only A
     * online return B. When the online query fails, every collected probe is reported offline.
     */
    private Map<String, String> validateProbeIsOnline(List<? extends Test> testList) {
        Map<String, String> probeMap = new HashMap<>(testList.size());
        for (Test test : testList) {
            if (EnumProbeClass.NEU200 == test.getSrcDeviceType()) {
                String probeId = test.getSrcDeviceId();
                String probeName = test.getSrcDeviceName();
                probeMap.put(probeId, probeName);
            }
        }
        if (!CollectionUtils.isEmpty(probeMap)) {
            Page page = getOnlineProbe();
            if (page != null) {
                offlineProbeOnTests(probeMap, page.getCurPageViewList());
            }
        }
        return probeMap;
    }

    private void offlineProbeOnTests(Map<String, String> probeMap, List<Map<String, Object>> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        for (Map<String, Object> next : list) {
            // The id is compared as a string whatever its JSON type.
            String tempProbeId = String.valueOf(next.get("probeId"));
            probeMap.remove(tempProbeId);
        }
    }

    /**
     * Requests a single page of up to Integer.MAX_VALUE records so that all online probes come
     * back in one call. Returns null on a ServiceException.
     */
    private Page getOnlineProbe() {
        try {
            Page page = new Page();
            page.setCurPageIndex(1);
            page.setOrder("desc");
            page.setRecNumPerPage(Integer.MAX_VALUE);
            page.setSort("uuid");
            Map<String, Object> param = new HashMap<>(1);
            param.put("page", page);
            String onlineProbe = RestSender.get("/rest/svc/sqm_probemgr/v1/probemgr/onlineProbes", param);
            return JsonUtil.fromJson(onlineProbe, Page.class);
        } catch (ServiceException e) {
            LOGGER.error("getOnlineProbes", e);
            return null;
        }
    }

    /**
     * Returns null for an empty id list or a null test list. The rows are not removed: their
     * status becomes UNDEPLOYED, and the device delete is queued only for continual tests. For
     * TWAMP, copies are taken first, so the device delete still carries the old session ids while
     * the originals have their sessions released, reset and saved.
     */
    @Override
    public List<? extends Test> batchDeleteCycleTest(EnumTestType testType, List<Long> idLst) {
        if (CollectionUtils.isEmpty(idLst)) {
            return null;
        }
        TestMgr testMgr = testMgrFactory.get(testType);
        List<? extends Test> testList = testMgr.getTest(idLst, EnumDeployType.DELETE);
        if (testList == null)
            return null;
        List<? extends Test> tempTestList;
        if (testType == EnumTestType.TWAMP) {
            List<Test> tests = new ArrayList<>(testList.size());
            testList.forEach(test -> {
                try {
                    // The ext is cloned as well, so resetSessionId on the original does not reach
                    // the copy sent to the devices. A test whose clone fails is left out of the
                    // device delete.
                    Test t = (Test)BeanUtils.cloneBean(test);
                    TestExt ext = (TestExt)BeanUtils.cloneBean(t.getTestExt());
                    t.setTestExt(ext);
                    tests.add(t);
                } catch (InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
                    LOGGER.error("CloneNotSupportedException");
                }
            });
            tempTestList = new ArrayList<>(tests);
            TwampTestMgr twampTestMgr = (TwampTestMgr) testMgr;
            twampTestMgr.releaseSessions(testList);
            twampTestMgr.resetSessionId(testList);
            testList.forEach(test -> dao.updateById(test.getTestExt()));
        } else {
            tempTestList = new ArrayList<>(testList);
        }
        List<? extends Test> delTestList = new ArrayList<>(tempTestList);
        TestMapper mapper = myBatisDao.getMapper(TestMapper.class);
        mapper
            .updateTestStatusAndTime(testMgr.getTestClass().getSimpleName(), EnumTestStatus.UNDEPLOYED.ordinal(),
                idLst, System.currentTimeMillis());
        scheduledExecutorService.submit(() -> {
            List<Test> continualTests = delTestList.stream()
                .filter(test -> test.getSenderType() == EnumSenderType.CONTINUAL)
                .collect(Collectors.toList());
            testMgr.deploy(continualTests, EnumDeployType.DELETE);
        });
        LOGGER.info("batchDeleteCycleTest {} {} success!", testType, Arrays.toString(idLst.toArray()));
        return TwampAuxilyUtil.loopTestLst(testList);
    }

    @Override
    public OperationResult batchStopTest(EnumTestType testType, List<Long> idLst) {
        return batchStopTest(testType, idLst, false);
    }

    /**
     * Mirrors batchStartTest: it returns null when no rows match, may fail on offline probes,
     * marks every id STOPPED and stops SDN links. Then, asynchronously, only the tests that were
     * RUNNING before the update get a STOP deploy.
     */
    @Override
    public OperationResult batchStopTest(EnumTestType testType, List<Long> tmpIdLst, boolean isCycleTest) {
        OperationResult opRst = new OperationResult();
        opRst.setSuccess(true);
        TestMgr testMgr = testMgrFactory.get(testType);
        List<? extends Test> testList =
            dao.findByCriteria(testMgr.getTestClass(), Restrictions.inCriterion("id", tmpIdLst));
        List<? extends TestExt> tstExts =
            dao.findByCriteria(testMgr.getExtClass(), Restrictions.inCriterion("id", tmpIdLst));
        if (CollectionUtils.isEmpty(testList) || CollectionUtils.isEmpty(tstExts)) {
            return null;
        }

        if (!isCycleTest) {
            Map<String, String> offlineProbeMapOnTest = validateProbeIsOnline(testList);
            if (!CollectionUtils.isEmpty(offlineProbeMapOnTest)) {
                opRst.setSuccess(false);
                opRst.setArgs(convertStringArray(offlineProbeMapOnTest));
                opRst.setMsg(JsonUtil.toJson(testList));
                return opRst;
            }
        }

        TestMapper mapper = myBatisDao.getMapper(TestMapper.class);
        mapper.updateTestStatusAndTime(testMgr.getTestClass().getSimpleName(), EnumTestStatus.STOPPED.ordinal(), tmpIdLst,
            System.currentTimeMillis());
        sdnIpLinkMgr.stopSdnIpLink(testList);

        // {id, test}
        Map<Long, Test> testMap = new HashMap<>(testList.size());
        for (Test t : testList) {
            testMap.put(t.getId(), t);
        }
        scheduledExecutorService.submit(() -> {
            List<? extends Test> testListWithExtAndDev = testMgr.getTest(tmpIdLst, EnumDeployType.STOP);
            if (CollectionUtils.isEmpty(testListWithExtAndDev)) {
                LOGGER.error("testListWithExtAndDev is empty! idLst is {}", JsonUtil.toJson(tmpIdLst));
                return;
            }

            List<Test> runningList = getRunningTests(testMap, testListWithExtAndDev);

            testMgr.deploy(runningList, EnumDeployType.STOP);
        });
        opRst.setMsg(JsonUtil.toJson(testList));
        LOGGER.info("batchStopTest {} {} success!", testType, Arrays.toString(tmpIdLst.toArray()));
        return opRst;
    }

    /**
     * Picks the reloaded tests whose earlier snapshot was RUNNING; the database already says
     * STOPPED.
     */
    private List<Test> getRunningTests(Map<Long, Test> testMap, List<? extends Test> testListWithExtAndDev) {
        List<Test> runningList = new ArrayList<>();
        for (Test t : testListWithExtAndDev) {
            Test oldTest = testMap.get(t.getId());
            if (oldTest.getTestStatus() == EnumTestStatus.RUNNING) {
                runningList.add(t);
            }
        }
        return runningList;
    }

    /**
     * Copies the probe names into an array in the map's iteration order; the keys are dropped.
     */
    private String[] convertStringArray(Map<String, String> offlineProbeMapOnTest) {
        int i = 0;
        int len = offlineProbeMapOnTest.values().size();
        String[] probeNameArr = new String[len];
        Set<Map.Entry<String, String>> entrySet = offlineProbeMapOnTest.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            if (i < len) {
                probeNameArr[i] = entry.getValue();
                i++;
            }
        }
        return probeNameArr;
    }

    /**
     * Returns null unless both the test row and the ext row exist, and otherwise returns the test
     * with its ext attached.
     */
    @Override
    public Test getTest(EnumTestType testType, long id) {
        TestMgr testMgr = testMgrFactory.get(testType);
        Test test = dao.findById(testMgr.getTestClass(), id);
        if (test == null) {
            return null;
        }
        TestExt ext = dao.findById(testMgr.getExtClass(), id);
        if (ext != null) {
            test.setTestExt(ext);
            return test;
        }
        return null;
    }

    /**
     * The test id comes from the "id" entry of the ext map, and a blank one throws. A changed
     * nickname is saved, and pushed to inventory synchronously, before validation, so it stays
     * even if a later step throws or stops the update. After that come validation, type processing
     * and the stop check in isBoolean. Otherwise the ext is saved, the test marked RUNNING,
     * redeployed and its inventory entry updated asynchronously.
     */
    @Override
    public void updateTest(EnumTestType testType, TestVo vo) {
        String testId = vo.getTestExt().get("id");
        if (StringUtils.isBlank(testId)) {
            LOGGER.error("cannot find id from testext");
            throw new SqmException("cannot find id from testext");
        }
        TestMgr testMgr = testMgrFactory.get(testType);
        long id = Long.parseLong(testId);
        TestExt tstExt = dao.findById(testMgr.getExtClass(), id);
        Test test = dao.findById(testMgr.getTestClass(), tstExt.getId());
        if (testType == EnumTestType.TWAMP) {
            updateTwampExt(vo, (TwampTestExt) tstExt, test);
        }
        // Builds the new ext from the stored one and the request map.
        tstExt = testMgr.createTestExt(vo.getTestExt(), tstExt);

        if (!StringUtils.equals(test.getNickName(), vo.getNickName())) {
            test.setNickName(vo.getNickName());
            dao.updateById(test);
            List<Test> testList = new ArrayList<>();
            testList.add(test);
            // 修改资源层中的拨测实例
            inventoryAdaptor.modify(testType, testList);
        }

        testMgr.fillSrcDevice(Collections.singletonList(test));
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        Validator validator = factory.getValidator();
        // Validation here throws, unlike in batchUpdateTest, which logs and returns.
        if (!isValidate(validator, tstExt, test)) {
            throw new SqmException("isValidate failed! extViolations is not empty!");
        }
        testMgr.specialProcessForUpdate(test, tstExt);
        if (isBoolean(testType, testMgr, id, tstExt, test)) {
            return;
        }
        dao.updateById(tstExt);
        TestMapper mapper = myBatisDao.getMapper(TestMapper.class);
        // The table name is the runtime class name of the test.
        mapper.updateTestStatusAndTime(test.getClass().getSimpleName(), EnumTestStatus.RUNNING.ordinal(),
            Collections.singletonList(test.getId()), System.currentTimeMillis());
        test.setTestExt(tstExt);
        // deploy picks the mode from the status in memory, which was loaded before the RUNNING
        // update.
        deploy(testMgr, test);
        modifyInv(testType, test);
        LOGGER.info("updateTest {}[{}] success!", testType, id);
    }

    /**
     * Runs on invExecutor, so the inventory update does not wait for the device deployment.
     */
    private void modifyInv(EnumTestType testType, Test test) {
        invExecutor.execute(() -> {
            List<Test> testList = new ArrayList<>();
            testList.add(test);
            // 修改资源层中的拨测实例
            inventoryAdaptor.modify(testType, testList);
        });
    }

    /**
     * An UNDEPLOYED test is created on the device; any other status gets UPDATEANDSTART.
     */
    private void deploy(TestMgr testMgr, Test test) {
        scheduledExecutorService.submit(() -> {
            List<Test> testList = new ArrayList<>();
            testList.add(test);
            if (EnumTestStatus.UNDEPLOYED == test.getTestStatus()) {
                testMgr.deploy(testList, EnumDeployType.CREATEANDSTART);
            } else {
                testMgr.deploy(testList, EnumDeployType.UPDATEANDSTART);
            }
        });
    }

    /**
     * Acts only when the request gives neReportDelay and it differs from the stored value's text.
     * "ISFALSE" sets the ifIndex to -1 and the flag to false. Any other value looks up the
     * interface's ifIndex and, if the lookup succeeds, sets it and the flag to true. A failed
     * lookup changes nothing.
     */
    private void updateTwampExt(TestVo vo, TwampTestExt tstExt, Test test) {
        TwampTestExt tmpTestExt = tstExt;
        if (!StringUtils.isBlank(vo.getTestExt().get(NE_REPORT_DELAY)) && !(vo.getTestExt()
            .get(NE_REPORT_DELAY)
            .equals(tmpTestExt.getNeReportDelay().toString()))) {
            if ("ISFALSE".equals(vo.getTestExt().get(NE_REPORT_DELAY))) {
                ((TwampTest) test).setIfIndex(-1);
                tstExt.setNeReportDelay(EnumNeReportDelay.ISFALSE);
            } else {
                Map<String, String> srcDevice = new HashMap<>();
                srcDevice.put("srcDeviceId", test.getSrcDeviceId());
                srcDevice.put(SRC_DEVICE_IF_NAME, test.getSrcDeviceIFName());
                // Prefilled so that the value is still a number if the lookup writes nothing.
                srcDevice.put(SRC_DEV_IF_INDEX, String.valueOf(-1));
                try {
                    queryInterfaceIfIndex(srcDevice);
                    ((TwampTest) test).setIfIndex(Integer.parseInt(srcDevice.get(SRC_DEV_IF_INDEX)));
                    tstExt.setNeReportDelay(EnumNeReportDelay.ISTRUE);
                } catch (ServiceException e) {
                    LOGGER.error("failed to get srcDevice Interface IfIndex.");
                }
            }
        }
    }

    /**
     * Sorts the caller's array in place, so ids, tests and exts all run in ascending id order. The
     * later loop pairs each test with the ext of the same id, and skips ids lacking either row.
     */
    @Override
    public void batchUpdateTest(EnumTestType testType, Map<String, String> testExtVoMap, Long[] idArray) {
        TestMgr testMgr = testMgrFactory.get(testType);
        // Sorting here changes the array the caller passed in.
        Arrays.sort(idArray);
        // An invalid template id is dropped, so the other fields are still updated.
        if (!validataTemplateId(testExtVoMap.get(THRESHOLD_TEMPLATE_ID))) {
            LOGGER.error("isValidate failed! thresholdTemplateId is invalid! Only change others");
            testExtVoMap.remove(THRESHOLD_TEMPLATE_ID);
        }
        // Copy without packetCount and duration, applied to continual tests on external probes so
        // those two fields keep their stored values.
        Map<String, String> testExtMap = new HashMap<>(10);
        testExtMap.putAll(testExtVoMap);
        testExtMap.remove("packetCount");
        testExtMap.remove("duration");
        List<? extends Test> tests = dao
            .findByCriteria(testMgr.getTestClass(), 0, Integer.MAX_VALUE, Order.asc("id"),
                Restrictions.inCriterion("id", Arrays.asList(idArray)));
        List<? extends TestExt> tstExts = dao
            .findByCriteria(testMgr.getExtClass(), 0, Integer.MAX_VALUE, Order.asc("id"),
                Restrictions.inCriterion("id", Arrays.asList(idArray)));
        if (CollectionUtils.isEmpty(tests) || CollectionUtils.isEmpty(tstExts)) {
            return;
        }
        testMgr.fillSrcDevice(tests);
        // With "ISTRUE", each TWAMP test gets the ifIndex of its current interface, and failures
        // are logged per test.
        if (!CollectionUtils.isEmpty(testExtVoMap) && !StringUtils.isEmpty(testExtVoMap.get(NE_REPORT_DELAY))) {
            for (Test test : tests) {
                if ("ISTRUE".equals(testExtVoMap.get(NE_REPORT_DELAY))) {
                    try {
                        queryInterfaceIfIndex(test);
                    } catch (ServiceException e) {
                        LOGGER.error(" fillIGPLinkForReportDelay failed", e);
                    }
                }
            }
        }
        // Only the first test, merged with the first ext, is validated as a sample; the other
        // tests are not validated here. A failure returns without any change.
        TestExt testExt = testMgr.createTestExt(testExtMap, tstExts.get(0));
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        Validator validator = factory.getValidator();
        if (!isValidate(validator, testExt, tests.get(0))) {
            LOGGER.error("isValidate failed! extViolations is not empty!");
            return;
        }
        executeUpdate(new UpdateParams(testType, idArray, testMgr), testExtVoMap, testExtMap, tests, tstExts);
    }

    /**
     * Pairs each test with the ext of the same id, and tests without an ext row are left out.
     * RUNNING tests are only logged and left out of every write and deploy.
     * External-probe continual tests are merged with testExtMap, which has no packetCount or
     * duration, so those two fields keep their stored values for them. They are then written as a
     * separate batch.
     */
    private void executeUpdate(UpdateParams updateParams, Map<String, String> testExtVoMap,
        Map<String, String> testExtMap, List<? extends Test> tests, List<? extends TestExt> tstExts) {
        List<TestExt> testExts = new ArrayList<>(updateParams.getIdArray().length);
        List<Test> testList = new ArrayList<>(updateParams.getIdArray().length);
        List<TestExt> tstExtList = new ArrayList<>(updateParams.getIdArray().length);
        List<Test> testCTList = new ArrayList<>(updateParams.getIdArray().length);
        List<TestExt> tstExtCTList = new ArrayList<>(updateParams.getIdArray().length);
        List<Test> testDepolyList = new ArrayList<>(updateParams.getIdArray().length);
        List<Long> idCTList = new ArrayList<>(updateParams.getIdArray().length);
        List<Long> idList = new ArrayList<>(updateParams.getIdArray().length);
        // Ext rows are matched to tests by id, not by position, so a missing ext row cannot shift
        // the pairs.
        Map<Long, TestExt> extById = new HashMap<>(tstExts.size());
        for (TestExt ext : tstExts) {
            extById.put(ext.getId(), ext);
        }
        List<Test> pairedTests = new ArrayList<>(tests.size());
        List<TestExt> pairedExts = new ArrayList<>(tests.size());
        for (Test test : tests) {
            if (extById.containsKey(test.getId())) {
                pairedTests.add(test);
                pairedExts.add(extById.get(test.getId()));
            }
        }
        tests = pairedTests;
        tstExts = pairedExts;
        for (int i = 0; i < tests.size(); i++) {
            if (tests.get(i).getSrcDevice() instanceof ExternalProbe && tstExts.get(i) instanceof TwampTestExt
                && ((TwampTestExt) tstExts.get(i)).isContinueTest()) {
                // add(i, ...) appends, because testExts has exactly i elements at this point.
                testExts.add(i, updateParams.getTestMgr().createTestExt(testExtMap, tstExts.get(i)));
            } else {
                testExts.add(i, updateParams.getTestMgr().createTestExt(testExtVoMap, tstExts.get(i)));
            }
            if (testExtVoMap.containsKey(THRESHOLD_TEMPLATE_ID) && updateParams.getTestType() == EnumTestType.TWAMP) {
                ((TwampTestExt) testExts.get(i)).setThresholdTemplateId(testExtVoMap.get(THRESHOLD_TEMPLATE_ID));
                ((TwampTestExt) testExts.get(i)).setThresholdTemplateId(testExtMap.get(THRESHOLD_TEMPLATE_ID));
            }
            if (tests.get(i).getTestStatus() == EnumTestStatus.RUNNING) {
                LOGGER.error("test is running,modify fail test id = {}", tests.get(i).getId());
            } else {
                // Non-running tests get type-specific processing and their new ext, and all of
                // them go into the deploy list whichever SQL batch they fall in.
                updateParams.getTestMgr().specialProcessForUpdate(tests.get(i), testExts.get(i));
                tests.get(i).setTestExt(testExts.get(i));
                testDepolyList.add(tests.get(i));
                // 外部探针的持续测试单独批量更新
                if (tests.get(i).getSrcDevice() instanceof ExternalProbe && testExts.get(i) instanceof TwampTestExt
                    && ((TwampTestExt) testExts.get(i)).isContinueTest()) {
                    idCTList.add(tests.get(i).getId());
                    testCTList.add(tests.get(i));
                    tstExtCTList.add(testExts.get(i));
                } else {
                    idList.add(tests.get(i).getId());
                    testList.add(tests.get(i));
                    tstExtList.add(testExts.get(i));
                }
            }
        }

        LOGGER.error("idList: {},CT idList: {}  ", idList.toString(), idCTList.toString());
        // Throws when every matched test was RUNNING, because nothing would be written.
        if (CollectionUtils.isEmpty(testList) && CollectionUtils.isEmpty(testCTList)) {
            throw new SqmException("modify fail Or isValidate failed! test is running Or extViolations is not empty!");
        }
        // Two SQL batches: one built from the full map for ordinary tests and one from the reduced
        // map for external-probe continual tests. batchUpdataTestCases does nothing for an empty
        // batch.
        batchUpdataTestCases(testExtVoMap, updateParams.getTestMgr(), testList, tstExtList, idList);
        batchUpdataTestCases(testExtMap, updateParams.getTestMgr(), testCTList, tstExtCTList, idCTList);


        // The deploy of all non-running tests is queued before the inventory update; the returned
        // future is only logged.
        Future<?> future = submitDeployTask(updateParams, testDepolyList);
        LOGGER.info("updateTest {}[{}] success!future{}", updateParams.getTestType(),
            JsonUtil.toJson(updateParams.getIdArray()), future);
    }

    /**
     * The returned future belongs to the inventory task, not to the deploy task.
     */
    private Future<?> submitDeployTask(UpdateParams updateParams, List<Test> testDepolyList) {
        scheduledExecutorService.submit(() -> {
            updateParams.getTestMgr().deploy(testDepolyList, EnumDeployType.UPDATEANDSTART);
        });
        return invExecutor.submit(() -> {
            inventoryAdaptor.modify(updateParams.getTestType(), testDepolyList);
        });
    }

    /**
     * Issues one UPDATE for all ids in the batch, with column values computed by sqlBatch from the
     * map and the first ext, so every id receives the same values. Every id is then marked
     * RUNNING. Table names come from the class of the first element.
     */
    private void batchUpdataTestCases(Map<String, String> testExtVoMap, TestMgr testMgr,
        List<Test> testList, List<TestExt> tstExtList, List<Long> idList) {
        TestMapper mapper = myBatisDao.getMapper(TestMapper.class);
        if (!CollectionUtils.isEmpty(testList)) {
            Map<String, Object> testExtInstance = testMgr.sqlBatch(testExtVoMap, tstExtList.get(0));
            mapper.updateExt(tstExtList.get(0).getClass().getSimpleName(), testExtInstance, idList);
            mapper.updateTestStatusAndTime(testList.get(0).getClass().getSimpleName(), EnumTestStatus.RUNNING.ordinal(),
                idList, System.currentTimeMillis());
        }
    }

    /**
     * An invalid id throws, while null passes validation. No deploy is queued, so running devices
     * are not reconfigured here. Nothing is written when no test or ext row matches.
     */
    @Override
    public void updateTestThresholdTemplate(EnumTestType testType, List<Long> tmpIdLst, String thresholdTemplateId) {
        if (!validataTemplateId(thresholdTemplateId)) {
            throw new SqmException("isValidate failed! thresholdTemplateId is invalid!");
        }
        TestMgr testMgr = testMgrFactory.get(testType);
        List<? extends Test> testList = getTestList(testType, tmpIdLst);
        List<? extends TestExt> tstExts =
            dao.findByCriteria(testMgr.getExtClass(), Restrictions.inCriterion("id", tmpIdLst));
        if (CollectionUtils.isEmpty(testList) || CollectionUtils.isEmpty(tstExts)) {
            return;
        }
        TestMapper mapper = myBatisDao.getMapper(TestMapper.class);
        mapper.updateThresholdTemplate(testMgr.getExtClass().getSimpleName(), thresholdTemplateId, tmpIdLst);
        LOGGER.info("updateTestsThresholdTemplate {} {} success!", testType, Arrays.toString(tmpIdLst.toArray()));
    }

    /**
     * The nickname is written with one SQL update, then set on the loaded tests, and inventory is
     * updated synchronously on the caller's thread.
     */
    @Override
    public void updateTestNickname(EnumTestType testType, List<Long> tmpIdLst, String nickname) {
        List<? extends Test> testList = getTestList(testType, tmpIdLst);
        TestMgr testMgr = testMgrFactory.get(testType);
        List<? extends TestExt> tstExts =
            dao.findByCriteria(testMgr.getExtClass(), Restrictions.inCriterion("id", tmpIdLst));
        if (CollectionUtils.isEmpty(testList) || CollectionUtils.isEmpty(tstExts)) {
            return;
        }
        TestMapper mapper = myBatisDao.getMapper(TestMapper.class);
        mapper.updateNickname(testMgr.getTestClass().getSimpleName(), nickname, tmpIdLst);
        List<Test> newTestList = Lists.newArrayListWithExpectedSize(testList.size());
        for (Test test : testList) {
            test.setNickName(nickname);
            newTestList.add(test);
        }
        inventoryAdaptor.modify(testType, newTestList);
        LOGGER.info("updateTestNickname {} {} success!", testType, Arrays.toString(tmpIdLst.toArray()));
    }

    /**
     * Runs on the worker thread and gives every registered test manager the chance to deploy its
     * tests for the probe.
     */
    @Override
    public void probeOnLine(String probeId, EnumProbeClass probeClass) {
        scheduledExecutorService.submit(() -> {
            for (TestMgr mgr : testMgrFactory.getTestMgrs().values()) {
                mgr.deployTestsWhenProbeOnLine(probeId, probeClass);
            }
        });
    }

    /**
     * Copies a periodic test and its ext into a new on-demand test that posts results to the given
     * URLs, stores it under a new id, deploys it asynchronously and registers it for RTP timeout.
     * Returns the new id as list text, for example "[5012]", or null when a row is missing or
     * copying fails.
     */
    @Override
    public String createOndemandFromPeriodicTest(long testId, EnumTestType testType, String urls) {
        TestMgr testMgr = testMgrFactory.get(testType);
        Test test = dao.findById(testMgr.getTestClass(), testId);
        TestExt ext = dao.findById(testMgr.getExtClass(), testId);
        if (test == null || ext == null) {
            LOGGER.error("test or ext is null. Code can not find this test in datadb.");
            return null;
        }
        if (testType == EnumTestType.TWAMP) {
            // Runs before cloning, so the copy carries the address types.
            TwampTest tmpTwamp = (TwampTest) test;
            tmpTwamp.setIPAddressTypes();
        }
        Test newTest = null;
        TestExt newExt = null;
        try {
            newTest = (Test)BeanUtils.cloneBean(test);
            newExt = (TestExt)BeanUtils.cloneBean(ext);
        } catch (InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            LOGGER.error("createOndemandFromPeriodicTest error");
            return null;
        }
        newExt.setResultProcessorUrls(urls);
        newTest.setTestExt(newExt);
        newTest.setSenderType(EnumSenderType.ONDEMAND);
        newTest.setTestStatus(EnumTestStatus.RUNNING);
        testMgrFactory.get(testType).changePeriodicTestTestToOndemand(newTest, newExt);
        // The copied id is cleared so that persist stores a new row, whose id is read back on the
        // next line for the ext.
        newTest.setId(0);
        dao.persist(newTest);
        newExt.setId(newTest.getId());
        dao.persist(newExt);
        List<Test> testList = new ArrayList<>();
        testList.add(newTest);
        scheduledExecutorService.submit(() -> {
            testMgrFactory.get(testType).fillSrcDevice(testList);
            testMgrFactory.get(testType).deploy(testList, EnumDeployType.CREATEANDSTART);
        });
        // Registered so the timeout job deletes the test unless alive keeps renewing it.
        RTPIDManager.INSTANCE.put(testType, newTest.getId());
        return Collections.singletonList(newTest.getId()).toString();
    }

    /**
     * Unregisters first, so the timeout job does not delete the same ids again.
     */
    @Override
    public void deleteRTPTests(EnumTestType testType, List<Long> ids) {
        LOGGER.info("deleteRTPTests {},{}", testType, ids);
        for (long id : ids) {
            RTPIDManager.INSTANCE.remove(testType, id);
        }
        batchDeleteTest(testType, ids, false);
    }

    @Override
    public void deleteRTPTest(long testId, EnumTestType testType) {
        LOGGER.info("deleteRTPTest testId : {},testType : {}", testId, testType);
        RTPIDManager.INSTANCE.remove(testType, testId);
        batchDeleteTest(testType, Collections.singletonList(testId), false);
    }

    /**
     * Puts each id into RTPIDManager again with the same call used when on-demand tests are
     * created.
     */
    @Override
    public void alive(List<Long> testIdList, EnumTestType testType) {
        LOGGER.info("alive testIdList : {},testType : {}", testIdList.toString(), testType);
        for (long id : testIdList) {
            RTPIDManager.INSTANCE.put(testType, id);
        }
    }

    /**
     * Returns an empty map when either row is missing, so callers must check for the keys.
     */
    @Override
    public Map<String, Object> getTestInfo(long testId, EnumTestType testType) {
        Map<String, Object> map = new HashMap<>(10);
        TestMgr testMgr = testMgrFactory.get(testType);
        Test test = dao.findById(testMgr.getTestClass(), testId);
        TestExt testExt = dao.findById(testMgr.getExtClass(), testId);
        if (test == null || testExt == null) {
            return map;
        }
        map.put("ondemand", test.getSenderType() == EnumSenderType.ONDEMAND);
        map.put("period", testExt.getFrequency());
        return map;
    }

    /**
     * A positive id looks up one ext. Any other id reads every TwampTestExt in pages of 10000
     * ordered by id; for example, 25000 rows are read at offsets 0, 10000 and 20000.
     */
    @Override
    public Map<Long, Boolean> getClientSDLFlags(long id) {
        Map<Long, Boolean> map = new HashMap<>(10);
        if (id > 0) {
            TwampTestExt ext = dao.findById(TwampTestExt.class, id);
            if (ext != null) {
                map.put(ext.getId(), ext.isClientSDLFlag());
            }
        } else {
            int count = (int) dao.count(TwampTestExt.class);
            for (int i = 0; i < count; i += LARGE_BATCH_SIZE) {
                List<TwampTestExt> temp =
                    dao.findByCriteria(TwampTestExt.class, i, LARGE_BATCH_SIZE, Order.asc("id"));
                for (TwampTestExt ext : temp) {
                    map.put(ext.getId(), ext.isClientSDLFlag());
                }
            }
        }
        return map;
    }

    @Override
    public Long[] getTestIds(EnumTestType testType, HttpContext context) {
        TestMapper mapper = myBatisDao.getMapper(TestMapper.class);
        // The table is named by the test type name here, whereas other queries use the entity
        // simple name.
        List<Long> list = mapper.getAllTestId(testType.getName());
        return list.toArray(new Long[] {});
    }

    /**
     * Starts every stopped test of the type, except those TwampAuxilyUtil filters out, and checks
     * the probes online as a normal start does.
     */
    @Override
    public OperationResult startAll(EnumTestType testType) {
        TestMgr testMgr = testMgrFactory.get(testType);
        TestMapper mapper = myBatisDao.getMapper(TestMapper.class);
        List<Long> ids = mapper.getStopedTestId(testMgr.getTestClass().getSimpleName());
        // 过滤南向下发的拨测
        return batchStartTest(testType, filter3rdTestList(ids, testType), false);
    }

    /**
     * Returns an empty list for empty input. The JSON round trip yields a new List<Long>, so
     * removeIf does not change the list the caller passed in.
     */
    private List<Long> filter3rdTestList(List<Long> tmpIdLst, EnumTestType testType) {
        if (CollectionUtils.isEmpty(tmpIdLst)) {
            LOGGER.warn("filter3rdTestList input is empty!");
            return Collections.emptyList();
        }
        LOGGER.warn("filter3rdTestList input is {}", JsonUtil.toJson(tmpIdLst));
        TestMgr testMgr = testMgrFactory.get(testType);
        List<? extends Test> testList =
            dao.findByCriteria(testMgr.getTestClass(), Restrictions.inCriterion("id", tmpIdLst));
        List<? extends TestExt> extListVariable =
            dao.findByCriteria(testMgr.getExtClass(), Restrictions.inCriterion("id", tmpIdLst));
        List<Long> removed3RdIds = TwampAuxilyUtil.remove3rdList(testList, extListVariable);
        List<Long> idLst = JsonUtil.fromJson(JsonUtil.toJson(tmpIdLst), "{0}<{1}>", List.class, Long.class);
        idLst.removeIf(removed3RdIds::contains);
        LOGGER.warn("filter3rdTestList ret is {}", JsonUtil.toJson(idLst));
        return idLst;
    }

    /**
     * Stops every running test of the type, except those TwampAuxilyUtil filters out.
     */
    @Override
    public OperationResult stopAll(EnumTestType testType) {
        TestMgr testMgr = testMgrFactory.get(testType);
        TestMapper mapper = myBatisDao.getMapper(TestMapper.class);
        List<Long> ids = mapper.getRunningTestId(testMgr.getTestClass().getSimpleName());
        // 过滤南向下发的拨测
        return batchStopTest(testType, filter3rdTestList(ids, testType), false);
    }

    @Override
    public List<String> getNickNames(EnumTestType testType) {
        TestMapper mapper = myBatisDao.getMapper(TestMapper.class);
        return mapper.getNickNames(testType.getName());
    }

    /**
     * Pages through the ext table 10000 rows at a time until a page comes back short, and groups
     * test ids by non-empty threshold template id. For example, 23000 rows stop after the third
     * page of 3000, while exactly 20000 rows need a third, empty query.
     */
    @Override
    public Map<String, List<Long>> getThresholdTestsMap(EnumTestType testType) {
        TestMgr testMgr = testMgrFactory.get(testType);
        Map<String, List<Long>> thresholdTestsMap = new HashMap<>(10);
        TestMapper mapper = myBatisDao.getMapper(TestMapper.class);
        int offset = 0;
        boolean isContinue = true;
        while (isContinue) {
            List<Map<String, Object>> results = mapper.getThresholdTemplateId(testMgr.getExtClass()
                .getSimpleName(), LARGE_BATCH_SIZE, offset);
            offset += LARGE_BATCH_SIZE;
            if (LARGE_BATCH_SIZE > (CollectionUtils.isEmpty(results) ? 0 : results.size())) {
                isContinue = false;
            }
            // 分批查询的结果集允许为空
            Optional.ofNullable(results).ifPresent(list -> list.stream()
                .filter(eleFilter -> StringUtils.isNotEmpty((String) eleFilter.get(THRESHOLD_TEMPLATE_ID)))
                .forEach(ele -> {
                    String thresholdTemplateId = (String) ele.get(THRESHOLD_TEMPLATE_ID);
                    // The cast unboxes the value, so the mapper must return id as a Long.
                    long id = (long) ele.get("id");
                    if (!thresholdTestsMap.containsKey(thresholdTemplateId)) {
                        thresholdTestsMap.put(thresholdTemplateId, new ArrayList<>(Arrays.asList(id)));
                    } else {
                        thresholdTestsMap.get(thresholdTemplateId).add(id);
                    }
                }));
        }
        LOGGER.warn("thresholdTestsMap size is {}.", thresholdTestsMap.keySet().size());
        return thresholdTestsMap;
    }

    /**
     * Uses the template id from the test's ext when it has one. Otherwise it falls back to the
     * default thresholds of the type's resource id, which exists only for TWAMP and ICMPJITTER.
     */
    @Override
    public IndicatorThreshold[] getThresholdByTestId(EnumTestType testType, String testId) {
        TestMgr testMgr = testMgrFactory.get(testType);
        if (null == testMgr) {
            LOGGER.error("no testMgr is found for testtype:{}", testType.getName());
            throw new SqmException("no testMgr is found,can not get threshold");
        }
        // Long.valueOf throws NumberFormatException for a non-numeric id.
        TestExt testExt = (TestExt) dao.findById(testMgr.getExtClass(), Long.valueOf(testId));
        String thresholdTemplateId = null;
        if (testExt instanceof TwampTestExt) {
            thresholdTemplateId = ((TwampTestExt) testExt).getThresholdTemplateId();
        }
        if (testExt instanceof IcmpJitterTestExt) {
            thresholdTemplateId = ((IcmpJitterTestExt) testExt).getThresholdTemplateId();
        }
        if (StringUtils.isEmpty(thresholdTemplateId)) {
            return ThresholdUtil.getThresholds(RES_TYPE_MAP.get(testType));
        }
        return ThresholdUtil.getTestThresholds(testType, thresholdTemplateId);
    }

    /**
     * The user name and login address are removed from the filter so they are not used as query
     * criteria; they are kept only for the operation log. The remaining filter selects the tests,
     * tests filtered out by TwampAuxilyUtil are removed, and the rest are deleted in chunks of at
     * most 650. For example, 1400 tests give chunks of 650, 650 and 100, each logged separately.
     */
    @Override
    public List<? extends Test> batchDeleteQualifiedTest(HttpContext context, EnumTestType testType,
        Map<String, String> filterMap) {
        String userName = filterMap.get("userName");
        String loginAddress = filterMap.get("loginAddress");
        filterMap.remove("userName");
        filterMap.remove("loginAddress");

        TestMgr testMgr = testMgrFactory.get(testType);
        List<? extends Test> testList = testMgr.getTest(filterMap, EnumDeployType.DELETE);
        // 过滤南向下发的拨测
        TwampAuxilyUtil.remove3rdList(testList);
        if (CollectionUtils.isEmpty(testList))
            return testList;

        // deleteTests
        int testCount = testList.size();
        for (int i = 0; i < testCount; i += SQL_IN_CONDITION_MAX_COUNT) {
            List<? extends Test> subTestList = testList.subList(i, Math.min(testCount, i + SQL_IN_CONDITION_MAX_COUNT));
            deleteTests(testType, subTestList, false);
            threadPoolProcess(userName, loginAddress, testType.getName(), subTestList);
        }

        return TwampAuxilyUtil.loopTestLst(testList);
    }

    /**
     * @param testType type of the tests
     * @param testList to be deleted
     * @param isForceDel true: remove all tests from db at once; false: only the UNDEPLOYED ones
     */
    private void deleteTests(EnumTestType testType, List<? extends Test> testList, boolean isForceDel) {
        // isForceDel removes every row; a forced delete outside the super scene then returns
        // without any device delete. A non-forced delete removes only UNDEPLOYED rows, but the
        // device delete is queued for the whole list. In the super scene, TWAMP tests are deleted
        // through the south API, which receives the force flag.
        LOGGER.warn("Delete TWAMP tests starts..., isForce: {}.", isForceDel);
        if (org.apache.commons.collections4.CollectionUtils.isEmpty(testList)) {
            LOGGER.error("deleteTests testList is empty.");
            return;
        }
        TestMgr testMgr = testMgrFactory.get(testType);
        if (isForceDel) {
            deleteDbTests(testType, testMgr, testList);
            if (!IS_SUPER) {
                LOGGER.warn("isForceDel {}, is_super {}. and return.", isForceDel, IS_SUPER);
                return;
            }
        } else {
            Optional.ofNullable(
                testList.stream().filter(test -> test.getTestStatus() == EnumTestStatus.UNDEPLOYED)
                    .collect(Collectors.toList()))
                .ifPresent(unDeployTests -> deleteDbTests(testType, testMgr, unDeployTests));
        }
        scheduledExecutorService.execute(() -> {
            // deploy test to probes
            if (IS_SUPER && testType == EnumTestType.TWAMP) {
                superTestDeployMgr.delTwampBySouthApi(testList, isForceDel);
            } else {
                testMgr.deploy(testList, EnumDeployType.DELETE);
            }
        });
    }

    /**
     * Removes the test rows, then the ext rows with the same ids. For TWAMP it also releases
     * session ids and source ports, and deletes the VPN records of tests whose ext names an owner
     * app. The inventory delete is then queued for continual and event-monitor tests only.
     */
    private void deleteDbTests(EnumTestType testType, TestMgr testMgr, List<? extends Test> tests) {
        if (CollectionUtils.isEmpty(tests)) {
            LOGGER.warn("tests of deleteDbTests is empty.");
            return;
        }
        int numTestList = tests.size();
        long[] idArray = new long[numTestList];
        for (int i = 0; i < tests.size(); ++i) {
            idArray[i] = tests.get(i).getId();
        }
        if (idArray.length == 0) {
            LOGGER.warn("idArray of deleteDbTests is empty.");
            return;
        }
        dao.remove(testMgr.getTestClass(), idArray);
        dao.remove(testMgr.getExtClass(), idArray);
        if (testMgr instanceof TwampTestMgr) {
            // release session id
            ((TwampTestMgr) testMgr).releaseSessions(tests);
            // release port
            ((TwampTestMgr) testMgr).releaseSrcPort(tests);
            Optional
                .ofNullable(tests.stream().filter(test -> TwampAuxilyUtil.isOwnerAppNotEmpty(test.getTestExt()))
                    .collect(Collectors.toList()))
                .ifPresent(vpnTestLst -> testMgr.deleteVpn(testType, vpnTestLst));
        }
        invExecutor.execute(() -> {
            List<Test> continualTests = new ArrayList<>();
            for (Test t : tests) {
                if (t.getSenderType() == EnumSenderType.CONTINUAL || (null != t.getTestExt()
                    && "/rest/svc/sqm_network/v1/eventmonitorresult/result"
                    .equals(t.getTestExt().getResultProcessorUrls()))) {
                    continualTests.add(t);
                }
            }
            inventoryAdaptor.delete(testType, continualTests);
        });
    }

    /**
     * The tests are copied into TestLogVo objects on the caller's thread, so the async task works
     * on that copy. The task writes one batch entry, then one entry per test; the message keys are
     * built by appending the test type name to fixed prefixes.
     */
    private void threadPoolProcess(String userName, String localAddress, String testTypeStr,
        List<? extends Test> deletedList) {
        String testType4Log = testTypeStr;
        TestLogVo[] deletedListLog = JsonUtil.fromJson(JsonUtil.toJson(deletedList), TestLogVo[].class);
        OPERLOGEXE.execute(() -> {
            Locale loc = ResourceUtil.getRequestLocale();
            String operName = ResourceUtil.getMessage("com.syberel.app.network.delete" + testType4Log, loc);
            String actionName = ResourceUtil.getMessage("com.syberel.app.network.delete", loc);
            String sourceName = ResourceUtil.getMessage("com.syberel.app.network." + testType4Log, loc);
            String batchDeleteTest = ResourceUtil.getMessage("com.syberel.app.network.batchDelete" + testType4Log, loc);

            if (deletedListLog != null) {
                OperLogUtils.writeLog(new OperLogParams(localAddress, userName, operName, sourceName, batchDeleteTest),
                    true);

                for (TestLogVo testLogVo : deletedListLog) {
                    Map<String, String> paraMap = new HashMap<>(0);
                    paraMap.put("successed", String.valueOf(true));
                    paraMap.put("operName", operName);
                    paraMap.put("actionName", actionName);
                    paraMap.put("testType", testType4Log);
                    WriteOperLog.addOperationLog(localAddress, userName, paraMap, testLogVo);
                }
            } else {
                OperLogUtils.writeLog(new OperLogParams(localAddress, userName, operName, sourceName, batchDeleteTest),
                    true);
            }
        });
    }

    /**
     * Copies only the success flag, message and args; the ports and uuids already in the response
     * are kept.
     */
    private void copyOperationResult(OperationResult operationResult,
        CustomOperationResult operationResultWithPort) {
        operationResultWithPort.setSuccess(operationResult.isSuccess());
        operationResultWithPort.setMsg(operationResult.getMsg());
        operationResultWithPort.setArgs(operationResult.getArgs());
    }

    /**
     * Counts RUNNING and STOPPED tests per source device in each of the three tables in
     * TEST_MAPPERS and adds the counts up per device. For example, 3 TWAMP and 2 ICMP jitter tests
     * on one device give 5. Rows with an empty device id or a null count are skipped.
     */
    @Override
    public Map<String, Integer> getCountGroupBySourceType(EnumProbeClass srcType) {
        // <srcDeviceId, count>
        Map<String, Integer> countMap = new HashMap<>(10);
        // srcDeviceId,sum
        List<Object[]> results = new LinkedList<>();
        for (Map.Entry<String, Class<? extends TestMapper>> testEntry : TEST_MAPPERS.entrySet()) {
            Map<String, Long> map = getTestCountMap(srcType, testEntry.getKey(), testEntry.getValue());
            for (Map.Entry<String, Long> entry : map.entrySet()) {
                results.add(new Object[] {entry.getKey(), String.valueOf(entry.getValue())});
            }
        }
        for (Object[] objs : results) {
            if (objs[0] == null || objs[0].toString().isEmpty() || objs[1] == null) {
                continue;
            }
            String key = objs[0].toString();
            if (countMap.containsKey(key)) {
                countMap.put(key, countMap.get(key) + Integer.parseInt(objs[1].toString()));
            } else {
                countMap.put(key, Integer.parseInt(objs[1].toString()));
            }
        }

        return countMap;
    }

	@Override
	public long getTelemetryInstanceCount() {
        // Delegates the count to the TWAMP mapper.
        TwampMapper mapper = myBatisDao.getMapper(TwampMapper.class);
        return mapper.getTelemetryInstanceCount();
	}

    /**
     * Returns an empty map for an empty list or more than 500 ids, because the ids go into a
     * single query without batching. The threshold grouping is the same as in
     * getThresholdTestsMap.
     */
    @Override
    public Map<String, List<Long>> batchQueryAppliedThresholds(EnumTestType testType, List<Long> testIds) {
        if (CollectionUtils.isEmpty(testIds) || testIds.size() > 500) {
            LOGGER.error("testIds is empty or testIds size is large than 500, pls check testIds size {}.", CollectionUtils.isEmpty(testIds) ? 0 : testIds.size());
            return Collections.emptyMap();
        }
        // 此处批量查询不会做分批, 所以testIds size不允许超过500
        TestMgr testMgr = testMgrFactory.get(testType);
        TestMapper mapper = myBatisDao.getMapper(TestMapper.class);
        List<Map<String, Object>> results = mapper.queryAppliedThresholdsByIds(testMgr.getExtClass().getSimpleName(), testIds);
        Map<String, List<Long>> thresholdTestsMap = new HashMap<>();
        // 生成阈值和测试任务id的映射Map
        genTestThresholdRels(thresholdTestsMap, results);
        LOGGER.warn("thresholdTestsMap of batchQueryAppliedThresholds size is {}.", thresholdTestsMap.keySet().size());
        return thresholdTestsMap;
    }

    /**
     * Groups ids by template id and skips rows with an empty template; a null result leaves the
     * map unchanged.
     */
    private void genTestThresholdRels(Map<String, List<Long>> thresholdTestsMap, List<Map<String, Object>> results) {
        // 查询的结果集允许为空
        Optional.ofNullable(results).ifPresent(list -> list.stream()
                .filter(eleFilter -> StringUtils.isNotEmpty((String) eleFilter.get(THRESHOLD_TEMPLATE_ID)))
                .forEach(ele -> {
                    String thresholdTemplateId = (String) ele.get(THRESHOLD_TEMPLATE_ID);
                    long id = (long) ele.get("id");
                    if (!thresholdTestsMap.containsKey(thresholdTemplateId)) {
                        thresholdTestsMap.put(thresholdTemplateId, new ArrayList<>(Arrays.asList(id)));
                    } else {
                        thresholdTestsMap.get(thresholdTemplateId).add(id);
                    }
                }));
    }

    /**
     * The mapper is given the entity simple name as table, the source type ordinal and the two
     * status ordinals. Each row must hold srcDeviceId as a String and count as a Long.
     */
    private Map<String, Long> getTestCountMap(EnumProbeClass srcType, String testTable,
        Class<? extends TestMapper> m) {
        TestMapper mapper = myBatisDao.getMapper(m);
        List<Integer> testStatus = Arrays.asList(EnumTestStatus.RUNNING.ordinal(),
            EnumTestStatus.STOPPED.ordinal());
        List<Map<String, Object>> results = mapper.countBySrcDeviceId(testTable, srcType.ordinal(), testStatus);
        Map<String, Long> map = new HashMap<>(10);
        for (Map<String, Object> item : results) {
            String srcDevId = (String) item.get("srcDeviceId");
            Long count = (Long) item.get("count");
            map.put(srcDevId, count);
        }
        return map;
    }

    /**
     * Must be set to a positive value before ini runs, because ini reads it to schedule the
     * timeout job.
     */
    public void setRtpTestTimeOut(long rtpTestTimeOut) {
        this.rtpTestTimeOut = rtpTestTimeOut;
    }

    /**
     * Carries the request context that generateTests needs for every source and target pair.
     */
    private static final class HasValidateAddListFuncParams {
        private final EnumTestType testType;
        private final TestVo vo;
        private final TestMgr testMgr;
        private final TestExt tstExtTempForCreate;

        private HasValidateAddListFuncParams(EnumTestType testType, TestVo vo, TestMgr testMgr,
            TestExt tstExtTempForCreate) {
            this.testType = testType;
            this.vo = vo;
            this.testMgr = testMgr;
            this.tstExtTempForCreate = tstExtTempForCreate;
        }

        public EnumTestType getTestType() {
            return testType;
        }

        public TestVo getVo() {
            return vo;
        }

        public TestMgr getTestMgr() {
            return testMgr;
        }

        public TestExt getTstExtTempForCreate() {
            return tstExtTempForCreate;
        }
    }

    /**
     * Groups a request, its test manager and its template ext.
     */
    private static final class ValidateParams {
        private final TestVo vo;
        private final TestMgr testMgr;
        private final TestExt tstExtTemp;

        private ValidateParams(TestVo vo, TestMgr testMgr, TestExt tstExtTemp) {
            this.vo = vo;
            this.testMgr = testMgr;
            this.tstExtTemp = tstExtTemp;
        }

        public TestVo getVo() {
            return vo;
        }

        public TestMgr getTestMgr() {
            return testMgr;
        }

        public TestExt getTstExtTemp() {
            return tstExtTemp;
        }
    }

    /**
     * The id array is cloned when stored and on every getIdArray call, so callers cannot change
     * the stored ids; each call also allocates a new copy.
     */
    private static final class UpdateParams {
        private final EnumTestType testType;
        private final Long[] idArray;
        private final TestMgr testMgr;

        private UpdateParams(EnumTestType testType, Long[] idArray, TestMgr testMgr) {
            this.testType = testType;
            this.idArray = ArrayUtils.clone(idArray);
            this.testMgr = testMgr;
        }

        public Long[] getIdArray() {
            return ArrayUtils.clone(idArray);
        }

        public EnumTestType getTestType() {
            return testType;
        }

        public TestMgr getTestMgr() {
            return testMgr;
        }
    }
}
