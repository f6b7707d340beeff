/*
 * Manages event monitors. Each monitor is an EventMonitor row plus EventmonitorTest link rows that
 * tie it to tests created through ITestMgrService, and every link row stores the delay, jitter and
 * loss thresholds. A request whose startTime lies in the future is written as a JSON file under
 * the app temp directory. A one-thread timer started in ini re-reads those files every 30 seconds
 * and saves the ones that are due, deleting a file once it has been handled. Import flows save
 * tests one by one with saveEventmonitorTest until one save creates the monitor, then attach the
 * rest with saveImportIemTest. Read methods resolve monitor, link rows and tests, and join them
 * with alarms, inventory and history performance queries.
 */
package com.huawei.cloudsop.sqmipranservice.impl;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.delegate.EventmonitorTestResourceDelegate;
import com.huawei.cloudsop.sqmipranservice.model.EventMonitor;
import com.huawei.cloudsop.sqmipranservice.model.EventMonitorCustomize;
import com.huawei.cloudsop.sqmipranservice.model.EventMonitorIndicators;
import com.huawei.cloudsop.sqmipranservice.model.EventMonitorTestDetail;
import com.huawei.cloudsop.sqmipranservice.model.EventmonitorTest;
import com.syberel.sqmipranservice.model.OperationResult;
import com.huawei.cloudsop.sqmipranservice.model.TestVo;
import com.huawei.cloudsop.sqmipranservice.model.TestVoList;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.platform.persist.genericdao.Criterion;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.platform.persist.genericdao.Restrictions;
import com.huawei.sqm.platform.proxy.dao.ProxyDao;
import com.huawei.sqm.platform.proxy.dao.binding.PerfDataResponse;
import com.huawei.sqm.platform.proxy.dao.binding.PerfInventoryResponse;
import com.huawei.sqm.platform.proxy.dao.binding.Result;
import com.huawei.sqm.platform.proxy.dao.binding.Row;
import com.huawei.sqm.util.SqmFileUtils;
import com.syberel.cbb.alarm.AlarmResponse;
import com.syberel.cbb.alarm.AlarmUtils;
import com.syberel.srv.network.testmgr.dao.EventMonitorMapper;
import com.syberel.srv.network.testmgr.inf.ITestMgrService;
import com.syberel.srv.network.testmgr.mgr.EventmonitorMgr;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Lazy(false) makes Spring create this bean at startup rather than on first use, so the
 * PostConstruct poller in ini begins running as soon as the context is up.
 */
@Component
@Lazy(false)
public class EventmonitorTestResourceDelegateImpl implements EventmonitorTestResourceDelegate {
    private static final int VALID_MOI_LENGTH = 6;
    /**
     * 事件监控告警ID
     */
    private static final int INT_660101 = 660101;
    private static final int INT_660102 = 660102;
    private static final int INT_660103 = 660103;
    private static final int INT_660104 = 660104;
    private static final Logger LOGGER = LoggerFactory.getLogger(EventmonitorTestResourceDelegateImpl.class);

    private static final int FIRST_ELEMENT = 0;

    /**
     * indicator选中状态
     */
    private static final int EM_UNSELECTED = 2;
    /**
     * getCustomizeInfo reports EM_SELECTED (1) when an indicator's stored threshold differs from
     * its unselected sentinel, and EM_UNSELECTED (2) when it equals it.
     */
    private static final int EM_SELECTED = 1;

    /**
     * indicatorID
     */
    private static final int INDICATORID_JITTER = 10003;
    private static final int INDICATORID_DELAY = 10002;
    private static final int INDICATORID_LOSS = 10001;

    /**
     * indicator阈值
     */
    private static final double JITTER_UNSELECTED_THRESHOLD = 10000000000.01;
    private static final double DELAY_UNSELECTED_THRESHOLD = 10000000000.01;
    /**
     * These sentinels must stay equal to the defaults that setEventmonitorTest and
     * saveImportIemTest write when a threshold is missing (DELAY_JITTER_DEFAULT and "100.01").
     * Selection is decided by exact Double.compare equality against them, so any mismatch would
     * mark omitted thresholds as selected.
     */
    private static final double LOSS_UNSELECTED_THRESHOLD = 100.01;

    /**
     * Used on both sides of the result window in queryResultByTest and queryLastResult: data is
     * read from five minutes ago until five minutes from now.
     */
    private static final long FIVE_MINUTE_MILLS = 300000L;
    /**
     * Shown for any threshold that is not selected and for any current value that is missing or
     * negative.
     */
    private static final String NO_VALUE = "-";

    /**
     * These are the indicator IDs as strings. They serve as keys in threshold maps and in
     * performance data rows.
     */
    private static final String PACKETLOSSRATIO = "10001";
    private static final String DELAY = "10002";
    private static final String JITTER = "10003";

    /**
     * Lower bound for measured values. A value below zero is logged and left as NO_VALUE instead
     * of being shown.
     */
    private static final double ZERO = 0.0;

    // for default value
    private static final String DELAY_JITTER_DEFAULT = "10000000000.01";

    /**
     * 多媒体 指标
     */
    private static final String MOS = "mos";
    /**
     * Keys into monitorParams. Missing MOS or R values are stored as 0.
     */
    private static final String R_VALUE = "r_value";

    /**
     * 是否存在
     */
    private static final String IS_EXISTS = "isExists";

    private static final String VALUE = "value";

    /**
     * Pending single-test requests, written by writeVoToFile as testType_flowViewID.json and read
     * by the poller in ini through listTestVoFileDir.
     */
    private static final String NOT_START_IEM_TASK_FILE_PATH = DefaultEnvUtil.getAppTmpDir() + File.separatorChar + "iem";

    /**
     * Import templates, stored as eventName_template.json by saveIemTemplate and read, checked and
     * removed by name in the import methods.
     */
    private static final String IEM_IMPORT_TEMPLATE_FILE_PATH = DefaultEnvUtil.getAppTmpDir() + File.separator + "iemTemplate";

    /**
     * Pending import lists whose start time has not come yet, written by saveImportIem as
     * testType_flowViewID.json and read by the poller through processIter.
     */
    private static final String NOT_START_IMPORT_TASK_FILE_PATH = DefaultEnvUtil.getAppTmpDir() + File.separator + "iemImportTask";

    /**
     * Sent as resType in the history query built by queryLastResult.
     */
    private static final int INDEX_RESOURCE_TWAMP = 3020;

    private static final String START_TIME = "startTime";
    private static final String FLOW_VIEW_ID = "flowViewID";
    private static final String EVENT_ID = "eventId";
    private static final String EVENT_NAME = "eventName";
    /**
     * Capacity for the per-row maps in queryIndiDataFromGP. Each holds indicatorid, value and
     * testid.
     */
    private static final int INITIAL_CAPACITY = 3;

    /**
     * Has one thread that runs the polling task scheduled in ini. destroy shuts it down.
     */
    private final ScheduledExecutorService timer = SQMExecutors.newScheduledThreadPool(1,
            "PollingOnDemandEventmonitorStartMgr thread");

    /**
     * Indicator ids requested by queryLastResult. Later, only the three threshold ids are read
     * from the result.
     */
    private static final List<String> LIST_FIELDS_TEST_RESULT = Arrays.asList(PACKETLOSSRATIO, DELAY, JITTER, "11000");

    @Lazy
    @Autowired
    private EventmonitorMgr eventmonitorMgr;

    /**
     * Creates tests, starts, stops and deletes them in batches, and loads Test objects by type and
     * ids.
     */
    @Lazy
    @Autowired
    private ITestMgrService service;

    @Autowired
    private GenericDao dao;

    @Autowired
    private MyBatisDao myBatisDao;

    /**
     * Answers the named history queries queryTopNDatas and queryTestResult with JSON that is
     * parsed as PerfDataResponse.
     */
    @Lazy
    @Autowired
    @Qualifier("historyDataDao")
    private ProxyDao historyDataDao;

    /**
     * Answers the named query queryNodeB with JSON that is parsed as PerfInventoryResponse.
     */
    @Lazy
    @Autowired
    @Qualifier("inventoryDataDao")
    private ProxyDao inventoryDataDao;

    @PreDestroy
    public void destroy() {
        // A poll that is running gets up to 60 seconds to finish before it is cancelled. If the
        // wait is interrupted, the poll is cancelled at once.
        try {
            this.timer.shutdown();
            if (!this.timer.awaitTermination(60L, TimeUnit.SECONDS)) {
                this.timer.shutdownNow();
            }
        } catch (InterruptedException e) {
            LOGGER.error("awaitTermination interrupted");
            this.timer.shutdownNow();
        }
    }

    @PostConstruct
    public void ini() {
        // The first run is 60 seconds after startup and later runs follow every 30 seconds. With
        // fixed-rate scheduling one run never overlaps the next; a slow run delays the following
        // one instead.
        timer.scheduleAtFixedRate(() -> {
            File fileDir = new File(NOT_START_IEM_TASK_FILE_PATH);
            File templateDir = new File(NOT_START_IMPORT_TASK_FILE_PATH);
            // Pending single-test files are handled before pending import lists. listFiles returns
            // null on an I/O error, and that case is skipped just like an empty directory.
            if (fileDir.isDirectory()) {
                File[] fileArr = fileDir.listFiles();
                if (null != fileArr && fileArr.length != 0) {
                    listTestVoFileDir(fileArr);
                }
            }
            if (templateDir.isDirectory()) {
                File[] templateArr = templateDir.listFiles();
                if (null != templateArr && templateArr.length != 0) {
                    listTempalteTestVoFileDir(templateArr);
                }
            }
        }, 60, 30, TimeUnit.SECONDS);
    }

    /**
     * Saves each pending single-test file whose startTime has passed. A file that is not due yet,
     * cannot be read or parsed, or fails to save stays on disk and is tried again on the next
     * poll.
     */
    private void listTestVoFileDir(File[] fileArr) {
        OperationResult opRst;
        for (File next : fileArr) {
            if (null == next) {
                LOGGER.error("[srv][network][iem] :readVoFromFile method, error:File is null");
                continue;
            }
            String testVoJson = readVoFromFile(next);
            if (StringUtils.isEmpty(testVoJson)) {
                LOGGER.error("[srv][network][iem] :readVoFromFile method, error:testVo is empty, FileName is {}, testVo is {}.", next.getName(), testVoJson);
                continue;
            }
            TestVo testVo = JsonUtil.fromJson(testVoJson, TestVo.class);
            if (null == testVo) {
                LOGGER.error("[srv][network][iem] :fromJson method, error:testVo is null");
                continue;
            }
            Map<String, String> monitorParams = testVo.getMonitorParams();
            // startTime is in epoch milliseconds. It is the same value saveEventmonitorTest
            // compared when it chose to write this file.
            String startTime = monitorParams.get("startTime");
            long sysTime = System.currentTimeMillis();
            if (sysTime < Long.parseLong(startTime)) {
                String desc = "[srv][network][iem] :Info-startTime is more than system time.Json File Name is {}, TestVo Json is {}. System time is {}";
                LOGGER.error(desc, next.getName(), testVoJson, sysTime);
                continue;
            }
            // The file name is testType_flowViewID.json as built by saveEventmonitorTest, so the
            // text before the first underscore is the test type: TWAMP_42.json gives TWAMP.
            // startTime has passed now, so this call saves the request instead of writing the file
            // again.
            opRst = saveEventmonitorTest(null, next.getName().split("_")[0], testVo);
            LOGGER.error("[srv][network][iem] :saveIEM method, FileName is {}, testVo is {}, OperationResult is {}.", next.getName(), testVo, JsonUtil.toJson(opRst));
            // The file is deleted only after a successful save, so a failed save is retried every
            // 30 seconds.
            if (null != opRst && opRst.getSuccess()) {
                LOGGER.error("[srv][network][iem] :listTestVoFileDir method: file name is {}, delete file result is : {}", next.getName(), next.delete());
            }
        }
    }

    private void listTempalteTestVoFileDir(File[] fileArr) {
        List<File> fileList = Arrays.asList(fileArr);
        Iterator<File> iter = fileList.iterator();
        processIter(iter);
    }

    /**
     * Handles each pending import list. It saves items one at a time with saveEventmonitorTest
     * until a monitor row with the list's flowViewID appears. Items after that one are attached to
     * the monitor with saveImportIemTest. The file is deleted after it is processed, whether or
     * not every item saved.
     */
    private void processIter(Iterator<File> iter) {
        List<EventMonitor> ems;
        List<TestVo> iemTestList;
        while (iter.hasNext()) {
            File next = iter.next();
            String testVoListJson = readVoFromFile(next);
            if (StringUtils.isEmpty(testVoListJson)) {
                LOGGER.error("[srv][network][iem]:readVoFromFile method,error:testVo is empty,FileName is {}, testVoList is {}.", next.getName(), testVoListJson);
                continue;
            }
            // Only the first item's startTime is checked. saveImportIem gives every item of a list
            // the same monitorParams before writing the file, so all items share one start time.
            iemTestList = JsonUtil.fromJson(testVoListJson, "{0}<{1}>", List.class, TestVo.class);
            TestVo tempVo = iemTestList.get(FIRST_ELEMENT);
            long sysTime = System.currentTimeMillis();
            if (sysTime < Long.parseLong(tempVo.getMonitorParams().get(START_TIME))) {
                String warnDesc = "[srv][network][iem]:Info-startTime is more than system time.Json File Name is {}," +
                        "System time is {},StartTime is {}";
                LOGGER.warn(warnDesc, next.getName(), sysTime, tempVo.getMonitorParams().get(START_TIME));

                continue;
            }
            LOGGER.warn("import task start! fileName is {}", next.getName());
            // The flowViewID identifies the monitor that the first successful save creates. It is
            // parsed once and used for each lookup below.
            long flowViewID = Long.parseLong(tempVo.getMonitorParams().get(FLOW_VIEW_ID));
            ems = new ArrayList<>(0);
            int i = 0;
            int j=0;
            // Example: with five items where the second save creates the monitor, i is 1 when the
            // lookup first finds a row, so j becomes 2. Items 2 to 4 are then saved with
            // saveImportIemTest.
            for (TestVo vo : iemTestList) {
                OperationResult opRst = saveEventmonitorTest(null, next.getName().split("_")[0], vo);
                ems = this.dao.findByCriteria(EventMonitor.class, new Criterion[]{Restrictions.equal(FLOW_VIEW_ID, flowViewID)});
                if (!ems.isEmpty()) {
                    j=i+1;
                    LOGGER.warn("IEM test saved successfully, index is {}, query result is {}", i, JsonUtil.toJson(ems));
                    break;
                }
                if (null == opRst || !opRst.getSuccess()) {
                    LOGGER.error("save IEM test error, filename is {}, TestVo is {}, OperationResult is {}", next.getName(), iemTestList.get(i), JsonUtil.toJson(opRst));
                }
                i++;
            }
            // If no save created a monitor, passing the list size makes the follow-up loop empty,
            // so ems.get(0) is never reached on an empty list.
            processIemTestListByParam(next, iemTestList, ems, ems.isEmpty() ? iemTestList.size() : j);
            //保存完毕后，删除json文件
            LOGGER.warn("[srv][network][iem] :listTempalteTestVoFileDir method: file name is {}, delete file result is : {}", next.getName(), next.delete());
        }
    }

    /**
     * Attaches items from index param up to the end of the list to the existing monitor. It
     * returns the index after the last item, which is the list size.
     */
    private int processIemTestListByParam(File next, List<TestVo> iemTestList, List<EventMonitor> ems,int param) {
        int j=param;
        TestVo vo;
        for (; j < iemTestList.size(); j++) {
            vo = iemTestList.get(j);
            //已经有了eventmonitor表，直接保存eventmonitorTest即可
            saveImportIemTest(next.getName().split("_")[0], vo, ems.get(FIRST_ELEMENT));
        }
        return j;
    }

    /**
     * Returns null when the read fails. Callers treat that the same as empty content.
     */
    private String readVoFromFile(File file) {
        String testVo = null;
        try {
            testVo = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("[srv][network][iem] :readIEMJsonFile IOException.");
        }
        return testVo;
    }

    /**
     * Writes one pending request as JSON under the single-test pending directory. It gives up,
     * logging an error, if the name resolves outside that directory or the file cannot be created.
     */
    private void writeVoToFile(String fileName, TestVo vo) {
        File testVoFile = FileUtils.getFile(
                new String[]{NOT_START_IEM_TASK_FILE_PATH + File.separator + fileName + ".json"});
        if (!isInsideDir(testVoFile, NOT_START_IEM_TASK_FILE_PATH)) {
            LOGGER.error("writeVoToFile error, invalid file name!");
            return;
        }
        if (!SqmFileUtils.createFileWithPermissions(testVoFile)) {
            LOGGER.error("writeVoToFile error!");
            return;
        }
        long time = System.currentTimeMillis();
        String testVoJson = JsonUtil.toJson(vo);
        // Writes through the canonical path that isInsideDir approved. Files.newOutputStream with
        // no options truncates an existing file first.
        try (OutputStream fos = Files.newOutputStream(Paths.get(testVoFile.getCanonicalPath()))) {
            fos.write(testVoJson.getBytes(StandardCharsets.UTF_8), 0,
                    testVoJson.getBytes(StandardCharsets.UTF_8).length);
            LOGGER.error("[srv][network][iem] : write file successfully. File name is {}. time is {}",
                    testVoFile.getName(), time);
        } catch (IOException e) {
            LOGGER.error("[srv][network][iem] : write file IOException.");
        }
    }

    /**
     * 获取事件监控下未清除告警的产生时间
     *
     * @param flowViewId
     * @return
     */
    @Override
    public List<Long> getAlarmByName(HttpContext context, long flowViewId) {
        // Only alarms with these four IDs are fetched. Which of them belong to this monitor is
        // decided later from each alarm's object instance.
        List<Integer> alarmIdList = Arrays.asList(INT_660101, INT_660102, INT_660103, INT_660104);
        List<AlarmResponse> alarmResponseList;

        try {
            alarmResponseList = AlarmUtils.getUnclearedAlarms(alarmIdList);
        } catch (ServiceException e) {
            LOGGER.error("ServiceException getAlarms error in getEventMonitorByName.", e);
            // A failed or empty alarm query returns null here. getAlarmCreateTime returns an empty
            // list instead when the monitor has no matching alarms.
            return null;
        }

        if (CollectionUtils.isEmpty(alarmResponseList)) {
            LOGGER.error("alarmResponseList is empty in getEventMonitorByName.");
            return null;
        }

        return getAlarmCreateTime(flowViewId, alarmResponseList);
    }

    @Override
    public List<EventmonitorTest> getEventmonitorTest(HttpContext context, String testType, long testId) {
        // testType must be an EnumTestType constant name. valueOf throws IllegalArgumentException
        // for any other value.
        List<com.huawei.sqm.network.test.EventmonitorTest> list = this.dao.findByCriteria(
                com.huawei.sqm.network.test.EventmonitorTest.class, new Criterion[]{
                        Restrictions.equal("testType", EnumTestType.valueOf(testType)),
                        Restrictions.equal("testId", testId)});

        // The JSON round trip turns the persistence entities into the API model class by matching
        // property names.
        return JsonUtil.fromJson(JsonUtil.toJson(list), "{0}<{1}>", List.class, EventmonitorTest.class);
    }

    /**
     * 开启事件监控
     *
     * @param viewId
     */
    @Override
    public void startView(HttpContext context, long viewId) {
        // All linked tests are started under the first test's type, because one save writes a
        // single testType on every link row. The view row is updated even when the monitor has no
        // tests.
        List<? extends Test> ipTests = getTests(viewId);
        if (!CollectionUtils.isEmpty(ipTests)) {
            EnumTestType testType = ipTests.get(FIRST_ELEMENT).getTestType();
            List<Long> testIds = new ArrayList<>(ipTests.size());
            for (Test test : ipTests) {
                testIds.add(test.getId());
            }
            this.service.batchStartTest(testType, testIds);
        }
        EventMonitorMapper mapper = this.myBatisDao.getMapper(EventMonitorMapper.class);
        mapper.startView(viewId);
    }

    /**
     * 停止事件监控
     *
     * @param viewId
     */
    @Override
    public void stopView(HttpContext context, long viewId) {
        // Mirrors startView: the tests are stopped in one batch under the first test's type, then
        // the view row is updated.
        List<? extends Test> ipTests = getTests(viewId);
        if (!CollectionUtils.isEmpty(ipTests)) {
            EnumTestType testType = ipTests.get(FIRST_ELEMENT).getTestType();
            List<Long> testIds = new ArrayList<>(ipTests.size());
            for (Test test : ipTests) {
                testIds.add(test.getId());
            }
            this.service.batchStopTest(testType, testIds);
        }

        EventMonitorMapper mapper = this.myBatisDao.getMapper(EventMonitorMapper.class);
        mapper.stopView(viewId);
    }

    @Override
    public Map<String, List<Long>> getTestIdsByView(HttpContext context, long viewId) {
        // Collects the test ids of a monitor's link rows. It returns null when there are none, and
        // otherwise returns a single-entry map from the type name to the ids.
        List<com.huawei.sqm.network.test.EventmonitorTest> tests = this.dao.findByCriteria(
                com.huawei.sqm.network.test.EventmonitorTest.class, new Criterion[]{
                        Restrictions.equal(EVENT_ID, viewId)});
        if (CollectionUtils.isEmpty(tests)) {
            return null;
        }
        List<Long> testIdLst = new ArrayList<>(tests.size());
        for (com.huawei.sqm.network.test.EventmonitorTest test : tests) {
            testIdLst.add(test.getTestId());
        }

        EnumTestType testType = tests.get(FIRST_ELEMENT).getTestType();
        // List.toString gives for example "[5, 7]". That text is also a valid JSON array, so it
        // parses to Long[]{5, 7}.
        String testIdStr = testIdLst.toString();
        Long[] testIds = JsonUtil.fromJson(testIdStr, Long[].class);

        Map<EnumTestType, Long[]> testIdMap = new HashMap<>(0);
        testIdMap.put(testType, testIds);

        // Serialising turns the enum key into its name, for example {"TWAMP":[5,7]}. That JSON is
        // read back with String keys and List<Long> values.
        return JsonUtil.fromJson(JsonUtil.toJson(testIdMap), "{0}<{1},{2}<{3}>>", Map.class, String.class, List.class,
                Long.class);
    }

    @Override
    public OperationResult saveEventmonitorTest(HttpContext context, String testType, TestVo vo) {
        // copyProperties copies properties with matching names. senderType is set separately
        // because the two classes use different enum types, which are matched by constant name.
        com.huawei.sqm.network.vo.TestVo newVo = new com.huawei.sqm.network.vo.TestVo();
        BeanUtils.copyProperties(vo, newVo);
        newVo.setSenderType(EnumSenderType.valueOf(vo.getSenderType().name()));

        Map<String, String> monitorParams = vo.getMonitorParams();

        // validate eventName
        String eventName = monitorParams.get(EVENT_NAME);
        // validateEventName returns true when the name is rejected, so a true result ends the save
        // here with a failure result.
        if (validateEventName(eventName)) {
            OperationResult opRst = new OperationResult();
            opRst.setSuccess(false);
            opRst.setMsg("validate eventName error.");
            return opRst;
        }

        String startTime = monitorParams.get(START_TIME);
        // A missing flowViewID becomes "-1". That value then forms part of the pending file name
        // and is stored on the monitor.
        String flowViewID =
                null == monitorParams.get(FLOW_VIEW_ID) ? "-1" : monitorParams.get(FLOW_VIEW_ID);

        // A future start saves nothing now. The request is written to the pending directory as
        // testType_flowViewID.json and success is returned, and the poller in ini saves it once it
        // is due.
        if (System.currentTimeMillis() < Long.parseLong(startTime)) {
            this.writeVoToFile(testType + "_" + flowViewID, vo);
            OperationResult opRst = new OperationResult();
            opRst.setSuccess(true);
            return opRst;
        }

        // service.save creates the tests. Its msg carries their IDs as a JSON array such as [5,7],
        // which setEventmonitorTest reads.
        com.huawei.sqm.common.OperationResult opRst = this.service.save(EnumTestType.valueOf(testType), newVo);

        // A null result is passed back as null. The pollers treat it as a failure, and
        // listTestVoFileDir keeps the file.
        if (null == opRst) {
            LOGGER.error("opRst is null!");
            return null;
        }
        //保存事件信息表和事件关联的测试任务表
        setEventmonitorTest(testType, vo, monitorParams, flowViewID, opRst);
        // The platform result is copied into the API result type by property name.
        OperationResult newOpRst = new OperationResult();
        BeanUtils.copyProperties(opRst, newOpRst);

        return newOpRst;
    }

    /**
     * Persists the monitor row, then one link row per test id that service.save returned. Missing
     * thresholds get the unselected defaults, and missing MOS and R values get 0. Number fields in
     * monitorParams are parsed here, so a non-numeric sceneType, endTime or threshold throws
     * NumberFormatException.
     */
    private void setEventmonitorTest(String testType, TestVo vo, Map<String, String> monitorParams, String flowViewID,
                                     com.huawei.sqm.common.OperationResult opRst) {
        String sceneType = monitorParams.get("sceneType");
        String delay = null == monitorParams.get("delay") ? DELAY_JITTER_DEFAULT : monitorParams.get("delay");
        String jitter = null == monitorParams.get("jitter") ? DELAY_JITTER_DEFAULT : monitorParams.get("jitter");
        String packetLossRatio =
                null == monitorParams.get("packetLossRatio") ? "100.01" : monitorParams.get("packetLossRatio");
        String mos = null == monitorParams.get(MOS) ? "0" : monitorParams.get(MOS);
        // R_VALUE and the literal "r_value" name the same key.
        String rValue = null == monitorParams.get("r_value") ? "0" : monitorParams.get(R_VALUE);
        //保存事件信息表
        com.huawei.sqm.network.test.EventMonitor em = new com.huawei.sqm.network.test.EventMonitor();
        em.setViewName(monitorParams.get(EVENT_NAME));
        em.setFlowViewID(Long.parseLong(flowViewID));
        em.setStarttime(Long.parseLong(monitorParams.get(START_TIME)));
        String endTime = monitorParams.get("endTime");
        em.setEndtime(Long.parseLong(endTime));
        em.setSceneType(Integer.parseInt(sceneType));
        em.setNodeID("ProvinceNodeID");

        int nonAlarmResCount = getNonAlarmResCount(vo);
        em.setNonAlarmResCount(nonAlarmResCount);

        // The monitor is persisted first and then read back by flowViewID, because its viewID is
        // assigned on persist and every link row needs it. If several monitors share the
        // flowViewID, the first one returned is used.
        this.dao.persist(em);
        List<com.huawei.sqm.network.test.EventMonitor> tests = this.dao.findByCriteria(
                com.huawei.sqm.network.test.EventMonitor.class,
                new Criterion[]{Restrictions.equal(FLOW_VIEW_ID, em.getFlowViewID())});

        em.setViewID(tests.get(FIRST_ELEMENT).getViewID());
        // eventmonitorMgr receives the monitor with its viewID set, and later each link row.
        eventmonitorMgr.add(em);
        // msg 中为测试任务ID列表
        String msg = opRst.getMsg();
        // One link row is written per created test. For example, msg [5,7] gives two rows with the
        // same times, name, monitor id and thresholds.
        long[] ids = JsonUtil.fromJson(msg, long[].class);
        //保存事件关联表信息
        for (long id : ids) {
            com.huawei.sqm.network.test.EventmonitorTest emt = new com.huawei.sqm.network.test.EventmonitorTest();
            emt.setTestType(EnumTestType.valueOf(testType));
            emt.setTestId(id);
            emt.setStartTime(monitorParams.get(START_TIME));
            emt.setEndTime(endTime);
            emt.setEventName(monitorParams.get(EVENT_NAME));
            emt.setEventId(em.getViewID());
            emt.setDelay(Double.valueOf(delay));
            emt.setJitter(Double.valueOf(jitter));
            emt.setPacketLossRatio(Double.valueOf(packetLossRatio));
            emt.setMos(Double.valueOf(mos));
            emt.setRValue(Double.valueOf(rValue));

            this.dao.persist(emt);
            eventmonitorMgr.add(emt);
        }
    }

    /**
     * Returns true when the name is rejected. That happens when the name is null, empty, or made
     * only of the characters / : * ? " < > | ! & with at most 128 of them. For example "a/b"
     * passes, while "**" is rejected.
     */
    private boolean validateEventName(String eventName) {
        if (eventName == null) {
            return true;
        }
        String regex1 = "^[/:*?\"<>|!&]{0,128}$";
        Pattern pattern = Pattern.compile(regex1);
        Matcher matcher = pattern.matcher(eventName);
        return StringUtils.isEmpty(eventName) || matcher.find();
    }

    /**
     * 获取事件监控的阈值
     *
     * @param viewId
     * @return
     */
    @Override
    public Map<String, Double> getThresholds(HttpContext context, long viewId) {
        // The thresholds come from the first link row, since setEventmonitorTest writes the same
        // values on every row of one save. Values equal to the unselected sentinels are returned
        // unchanged, and no link rows gives an empty map.
        List<com.huawei.sqm.network.test.EventmonitorTest> tests = this.dao.findByCriteria(
                com.huawei.sqm.network.test.EventmonitorTest.class, new Criterion[]{
                        Restrictions.equal("eventId", viewId)});
        Map<String, Double> thresholdMap = new HashMap<>(0);
        if (CollectionUtils.isEmpty(tests)) {
            LOGGER.error("threshold is null");
            return thresholdMap;
        }
        com.huawei.sqm.network.test.EventmonitorTest test = tests.get(FIRST_ELEMENT);
        thresholdMap.put(PACKETLOSSRATIO, test.getPacketLossRatio());
        thresholdMap.put(DELAY, test.getDelay());
        thresholdMap.put(JITTER, test.getJitter());

        return thresholdMap;
    }

    /**
     * 查询事件监控唯一标识中的源、目的、设备接口
     *
     * @param viewId
     * @return
     */
    @Override
    public List<String> getUuidsByName(HttpContext context, long viewId) {
        // Each test adds its source device name, or its source interface name when that is empty,
        // and its target name. The set drops duplicates, and the order of the returned list is not
        // defined.
        List<? extends Test> ipTests = getTests(viewId);

        if (CollectionUtils.isEmpty(ipTests)) {
            return Collections.emptyList();
        }

        Set<String> uuids = new HashSet<>(ipTests.size());
        for (Test t : ipTests) {
            String srcName = t.getSrcDeviceName();
            if (StringUtils.isEmpty(srcName)) {
                srcName = t.getSrcDeviceIFName();
            }
            uuids.add(srcName);
            uuids.add(t.getTargetName());
        }
        return new ArrayList<>(uuids);
    }

    /**
     * 校验事件名称是否已经存在,若不存在则可用,存在则不可用
     *
     * @param eventName
     * @return
     */
    @Override
    public Map<String, Boolean> getEventMonitorByName(HttpContext context, String eventName) {
        // isExists is true when any monitor has exactly this name, and false otherwise.
        HashMap<String, Boolean> m = new HashMap<>(0);

        List<com.huawei.sqm.network.test.EventMonitor> ems = this.dao.findByCriteria(
                com.huawei.sqm.network.test.EventMonitor.class, new Criterion[]{
                        Restrictions.equal("viewName", eventName)});
        m.put(IS_EXISTS, false);
        if (!ems.isEmpty()) {
            m.put(IS_EXISTS, true);
        }
        return m;
    }

    /**
     * 通过事件监控ID查询事件监控
     *
     * @param viewId
     * @return
     */
    @Override
    public EventMonitor getViewById(HttpContext context, long viewId) {
        // Takes the first monitor with this viewID and converts it to the API model by a JSON
        // round trip. It returns null when there is none.
        List<com.huawei.sqm.network.test.EventMonitor> ems = this.dao.findByCriteria(
                com.huawei.sqm.network.test.EventMonitor.class, new Criterion[]{
                        Restrictions.equal("viewID", viewId)});
        if (!CollectionUtils.isEmpty(ems)) {
            return JsonUtil.fromJson(JsonUtil.toJson(ems.get(FIRST_ELEMENT)), EventMonitor.class);
        }
        return null;
    }

    /**
     * 事件监控删除
     *
     * @param viewId
     */
    @Override
    public void delView(HttpContext context, long viewId) {
        // The linked tests are deleted first. Then the monitor row and its link rows are removed
        // through the mapper.
        List<? extends Test> ipTests = this.getTests(viewId);
        if (!CollectionUtils.isEmpty(ipTests)) {
            EnumTestType testType = ipTests.get(FIRST_ELEMENT).getTestType();
            List<Long> testIds = new ArrayList<>(ipTests.size());
            for (Test test : ipTests) {
                testIds.add(test.getId());
            }
            this.service.batchDeleteTest(testType, testIds, false);
        }

        EventMonitorMapper mapper = this.myBatisDao.getMapper(EventMonitorMapper.class);
        mapper.deleteEventmonitor(viewId);
        mapper.deleteEventmonitorTest(viewId);
    }

    @Override
    public Long getViewIdByFlow(HttpContext context, long flowViewID) {
        // -1 means that no monitor has this flowViewID. getAlarmCreateTime checks for that value.
        List<com.huawei.sqm.network.test.EventMonitor> tests = this.dao.findByCriteria(
                com.huawei.sqm.network.test.EventMonitor.class, new Criterion[]{
                        Restrictions.equal(FLOW_VIEW_ID, flowViewID)});
        if (CollectionUtils.isEmpty(tests)) {
            return -1L;
        }
        return tests.get(FIRST_ELEMENT).getViewID();
    }

    @Override
    public List<EventMonitor> getEventMonitors(HttpContext context) {
        // Returns every monitor, converted to the API model class by a JSON round trip.
        List<com.huawei.sqm.network.test.EventMonitor> list = this.dao.findAll(
                com.huawei.sqm.network.test.EventMonitor.class);

        return JsonUtil.fromJson(JsonUtil.toJson(list), "{0}<{1}>", List.class, EventMonitor.class);
    }

    /**
     * Resolves the flowViewID to a viewID, the viewID to its TWAMP test ids, and those ids to
     * matching alarms. It returns the matching alarms' event times, or an empty list when any step
     * finds nothing.
     */
    private List<Long> getAlarmCreateTime(long flowViewId, List<AlarmResponse> alarmResponseList) {
        List<Long> returnList = new ArrayList<>(0);
        Long viewId = getViewIdByFlow(null, flowViewId);

        if (-1L == viewId) {
            return returnList;
        }

        // Turns the String-keyed result of getTestIdsByView back into enum keys with Long[]
        // values. Only the TWAMP entry is used after that.
        Map<EnumTestType, Long[]> testMap = JsonUtil.fromJson(JsonUtil.toJson(getTestIdsByView(null, viewId)),
                "{0}<{1},[L{2};>", Map.class, EnumTestType.class, Long.class);
        if (CollectionUtils.isEmpty(testMap)) {
            LOGGER.error("testMap is empty after getTestIdsByView.");
            return returnList;
        }

        Long[] testIdArr = testMap.get(EnumTestType.TWAMP);
        if (ArrayUtils.isEmpty(testIdArr)) {
            return returnList;
        }

        processAlarmResponseList(alarmResponseList, returnList, testIdArr);

        if (LOGGER.isErrorEnabled()) {
            LOGGER.error("returnList is {} in getAlarmCreateTime. {}", JsonUtil.toJson(returnList),
                    System.getProperty("line.separator"));
        }

        return returnList;
    }

    /**
     * Adds the event time of each alarm whose object instance names one of the given test ids.
     * Alarms with an empty object instance, too few comma parts, or a part at index 6 that is not
     * a single key=value pair are skipped.
     */
    private void processAlarmResponseList(List<AlarmResponse> alarmResponseList, List<Long> returnList,
                                          Long[] testIdArr) {
        List<Long> testIdList = Arrays.asList(testIdArr);
        for (AlarmResponse alarmResponse : alarmResponseList) {
            String objectInstance = alarmResponse.getObjectInstance();
            if (StringUtils.isEmpty(objectInstance)) {
                continue;
            }
            String[] objectInstanceArr = objectInstance.split(",");
            // the test id part sits at index 6, so at least 7 parts are needed
            if (objectInstanceArr.length <= VALID_MOI_LENGTH) {
                continue;
            }
            // Example: "a=1,b=2,c=3,d=4,e=5,f=6,g=42" splits into seven parts. Part 6 is "g=42",
            // which splits into "g" and "42", so the test id is 42.
            String[] testIdInfoArr = objectInstanceArr[6].split("=");
            if (2 != testIdInfoArr.length) {
                continue;
            }
            long testId = Long.parseLong(testIdInfoArr[1]);
            // Both the test id and the managed-object name "TwampTest" must match. One time is
            // added per matching alarm, so several alarms on one test add several times.
            if (testIdList.contains(testId) && "TwampTest".equals(alarmResponse.getMoName())) {
                returnList.add(alarmResponse.getEventTime());
            }
        }
    }

    /**
     * Returns null, not an empty list, when the monitor has no link rows, and callers check the
     * result with CollectionUtils.isEmpty. All ids are looked up under the first row's test type.
     */
    private List<? extends Test> getTests(long viewId) {
        List<com.huawei.sqm.network.test.EventmonitorTest> tests = this.dao.findByCriteria(
                com.huawei.sqm.network.test.EventmonitorTest.class, new Criterion[]{
                        Restrictions.equal(EVENT_ID, viewId)});
        if (CollectionUtils.isEmpty(tests)) {
            return null;
        }
        List<Long> testIds = new ArrayList<>(tests.size());
        for (com.huawei.sqm.network.test.EventmonitorTest test : tests) {
            testIds.add(test.getTestId());
        }

        return this.service.getTestList(tests.get(FIRST_ELEMENT).getTestType(), testIds);
    }

    /**
     * Every source is paired with every target, so for example 3 source devices and 4 target
     * addresses give 12.
     */
    private int getNonAlarmResCount(TestVo vo) {
        List<Map<String, String>> sDevice = vo.getSrcDevices();
        List<Map<String, String>> tDevice = vo.getTargetAdds();
        return sDevice.size() * tDevice.size();
    }

    @Override
    public Map<String, List<Map<String, String>>> queryQualityTopNIndicatorInfo(HttpContext context, long flowViewId, String indicatorId, String startTime, String endTime) throws ServiceException {
        // matches requires the whole string to be one of the three threshold ids. For example
        // "10002" passes and "100021" does not. Any other value throws ServiceException.
        if (!StringUtils.isEmpty(indicatorId) && indicatorId.matches("10001|10002|10003")) {
            EventMonitorMapper mapper = this.myBatisDao.getMapper(EventMonitorMapper.class);
            // Each row carries testId, targetName and threshold. The first row's threshold is used
            // for the whole answer.
            List<Map<String, Object>> results = mapper.getThreshold(indicatorId, flowViewId);
            if (CollectionUtils.isEmpty(results)) {
                LOGGER.error("results is empty!");
                return Collections.emptyMap();
            }

            List<Long> testIdList = new ArrayList<>(results.size());
            // Maps each test id to its target name. That name becomes the display name of the
            // test's data point.
            Map<Long, String> nodebNameList = new HashMap<>(0);
            for (Map<String, Object> map : results) {
                long testIdFromDB = Long.parseLong(String.valueOf(map.get("testId")));
                testIdList.add(testIdFromDB);
                nodebNameList.put(testIdFromDB, String.valueOf(map.get("targetName")));
            }
            // testIdList is never empty here, because results was checked above and adds one id
            // per row.
            List<Map<String, Object>> curPageViewLis = queryIndiDataFromGP(indicatorId, startTime, endTime, testIdList);
            if (CollectionUtils.isEmpty(curPageViewLis)) {
                LOGGER.error("curPageViewLis is empty.");
                return Collections.emptyMap();
            }

            String threshold = String.valueOf(results.get(FIRST_ELEMENT).get("threshold"));

            return generateQualityIndiTopNInfo(nodebNameList, threshold, curPageViewLis);
        }
        throw new ServiceException("queryQualityTopNIndicatorInfo error, illegal parameter indicatorId: "+indicatorId);
    }

    /**
     * Builds two entries. indiData holds one map per data point with showname, value and
     * indicatorID. throldValue holds a single map whose gStr is the threshold.
     */
    private Map<String, List<Map<String, String>>> generateQualityIndiTopNInfo(Map<Long, String> nodebNameList, String threshold, List<Map<String, Object>> curPageViewLis) {
        Map<String, List<Map<String, String>>> result = new HashMap<>(0);

        List<Map<String, String>> rstList = new ArrayList<>(curPageViewLis.size());
        for (Map<String, Object> next : curPageViewLis) {
            Map<String, String> nextMap = new HashMap<>(0);
            nextMap.put("showname", nodebNameList.get(Long.valueOf(String.valueOf(next.get("testid")))));
            nextMap.put(VALUE,
                    (null != next.get(VALUE)) ? String.valueOf(((Double) next.get(VALUE)).floatValue()) : "-1");
            nextMap.put("indicatorID", String.valueOf(next.get("indicatorid")));
            rstList.add(nextMap);
        }
        result.put("indiData", rstList);

        List<Map<String, String>> tempList = new ArrayList<>(0);
        Map<String, String> tempMap = new HashMap<>(0);
        tempMap.put("gStr", threshold);
        tempList.add(tempMap);
        result.put("throldValue", tempList);
        return result;
    }

    /**
     * Queries the history store for the given indicator over the time range and test ids. It
     * returns one map per row with indicatorid, the measured value and testid.
     */
    private List<Map<String, Object>> queryIndiDataFromGP(String indicatorId, String startTime, String endTime, List<Long> testIdList) {

        if (StringUtils.isEmpty(indicatorId) || !indicatorId.matches("[\\w-]{0,36}")) {
            LOGGER.error("indicatorId error, pls check!");
            return Collections.emptyList();
        }

        // The id list is joined with commas and the last comma is cut off, then wrapped in
        // brackets. For example ids 5 and 7 give "5,7," then "5,7" then "(5,7)". The only caller
        // passes a non-empty list, so there is always a trailing comma to cut.
        String tmpIdsStr = "";
        for (long tmpId : testIdList) {
            tmpIdsStr = tmpIdsStr.concat(tmpId + ",");
        }
        tmpIdsStr = tmpIdsStr.substring(0, tmpIdsStr.length() - 1);

        String testidsStr = "({0})";
        testidsStr = MessageFormat.format(testidsStr, tmpIdsStr);

        List<Map<String, Object>> ret = new ArrayList<>(10);

        Map<String, Object> param = new HashMap<>(16);
        param.put("indi", indicatorId);

        param.put("startTime", startTime);
        param.put("endTime", endTime);

        param.put("testIds", testidsStr);

        // The history store receives the id list already wrapped, as "(5,7)", under testIds.
        String respJson = this.historyDataDao.query("queryTopNDatas", param);
        PerfDataResponse respPerfData = JsonUtil.fromJson(respJson, PerfDataResponse.class);
        List<Result> results = respPerfData.getResultSet();
        for (Result result : results) {
            for (Row row : result.getRows()) {
                Map<String, Object> map = new HashMap<>(INITIAL_CAPACITY);
                map.put("indicatorid", indicatorId);

                Map<String, Double> data = row.getData();
                // Any of the three threshold ids in the row's data sets value. If more than one is
                // present, the last one seen wins.
                for (Map.Entry<String, Double> entry : data.entrySet()) {
                    if (PACKETLOSSRATIO.equals(entry.getKey())) {
                        map.put(VALUE, entry.getValue());
                    }
                    if (DELAY.equals(entry.getKey())) {
                        map.put(VALUE, entry.getValue());
                    }
                    if (JITTER.equals(entry.getKey())) {
                        map.put(VALUE, entry.getValue());
                    }
                }

                Map<String, String> propertyData = row.getInventory();
                // The test id is read from the row's inventory entry under the key "1213".
                for (Map.Entry<String, String> entry : propertyData.entrySet()) {
                    if ("1213".equals(entry.getKey())) {
                        map.put("testid", entry.getValue());
                    }
                }
                ret.add(map);
            }
        }
        return ret;
    }

    @Override
    public List<EventMonitorCustomize> getCustomizeInfo(HttpContext context, long flowViewID) throws ServiceException {
        // Returns one entry each for loss, delay and jitter, taken from the first monitor with
        // this flowViewID and its first link row. It returns an empty list when either lookup
        // finds nothing.
        List<com.huawei.sqm.network.test.EventMonitor> emList = this.dao.findByCriteria(
                com.huawei.sqm.network.test.EventMonitor.class, new Criterion[]{
                        Restrictions.equal(FLOW_VIEW_ID, flowViewID)});
        if (emList.isEmpty()) {
            return Collections.emptyList();
        }

        com.huawei.sqm.network.test.EventMonitor em = emList.get(FIRST_ELEMENT);

        List<com.huawei.sqm.network.test.EventmonitorTest> emTestList = this.dao.findByCriteria(
                com.huawei.sqm.network.test.EventmonitorTest.class, new Criterion[]{
                        Restrictions.equal(EVENT_ID, em.getViewID())});
        if (emTestList.isEmpty()) {
            return Collections.emptyList();
        }

        com.huawei.sqm.network.test.EventmonitorTest emTest = emTestList.get(FIRST_ELEMENT);


        // Example: a stored loss of 100.01 equals LOSS_UNSELECTED_THRESHOLD, so it gives 2
        // (unselected). A stored 5.0 gives 1 (selected).
        int selected = Double.compare(emTest.getPacketLossRatio(), LOSS_UNSELECTED_THRESHOLD) == 0 ? EM_UNSELECTED : EM_SELECTED;
        EventMonitorCustomize customize = new EventMonitorCustomize();
        customize.setViewId(em.getFlowViewID());
        customize.setIndicatorId(INDICATORID_LOSS);
        customize.setSelected(selected);
        List<EventMonitorCustomize> customizeList = new ArrayList<>(0);
        customizeList.add(customize);

        selected = Double.compare(emTest.getDelay(), DELAY_UNSELECTED_THRESHOLD) == 0 ? EM_UNSELECTED : EM_SELECTED;
        customize = new EventMonitorCustomize();
        customize.setViewId(em.getFlowViewID());
        customize.setIndicatorId(INDICATORID_DELAY);
        customize.setSelected(selected);
        customizeList.add(customize);

        selected = Double.compare(emTest.getJitter(), JITTER_UNSELECTED_THRESHOLD) == 0 ? EM_UNSELECTED : EM_SELECTED;
        customize = new EventMonitorCustomize();
        customize.setViewId(em.getFlowViewID());
        customize.setIndicatorId(INDICATORID_JITTER);
        customize.setSelected(selected);
        customizeList.add(customize);

        return customizeList;
    }

    @Override
    public List<EventMonitorTestDetail> getNodebAttachedTests(HttpContext context, long viewId, String nodebInvId) throws ServiceException {
        List<EventMonitorTestDetail> eventmonitorTests = new ArrayList<>(0);
        List<? extends Test> tests = getTestsByFlowViewID(viewId);
        if (CollectionUtils.isEmpty(tests)) {
            LOGGER.warn("no test attached to viewid :{}",viewId);
            return eventmonitorTests;
        }

        if(StringUtils.isEmpty(nodebInvId)){
            LOGGER.warn("nodebInvId :{}",nodebInvId);
            return eventmonitorTests;
        }

        // The inventory answer is keyed by uuid. The entry's ipAddress is matched against each
        // test's target address.
        Map<String, Map<String, String>> nodes = queryNodeB(nodebInvId);
        if(CollectionUtils.isEmpty(nodes)||CollectionUtils.isEmpty(nodes.get(nodebInvId))){
            LOGGER.error("can not get nodeb ip by uuid:{}",nodebInvId);
            return eventmonitorTests;
        }

        String nodebIp = nodes.get(nodebInvId).get("ipAddress");
        LOGGER.info("nodeb info uuid:{},ip:{}", nodebInvId, nodebIp);

        // Removes non-matching tests from the list in place, so only tests aimed at this node's IP
        // remain.
        filterTargetAddress(tests, nodebIp);

        List<com.huawei.sqm.network.test.EventMonitor> emList = this.dao.findByCriteria(com.huawei.sqm.network.test.EventMonitor.class, new Criterion[]{
                Restrictions.equal(FLOW_VIEW_ID, viewId)});
        if(CollectionUtils.isEmpty(emList)){
            LOGGER.error("can not get event monitor {} threshold.",viewId);
            return eventmonitorTests;
        }

        List<com.huawei.sqm.network.test.EventmonitorTest>  emTestList = this.dao.findByCriteria(com.huawei.sqm.network.test.EventmonitorTest.class, new Criterion[]{
                Restrictions.equal(EVENT_ID, emList.get(FIRST_ELEMENT).getViewID())});
        if(CollectionUtils.isEmpty(emTestList)){
            LOGGER.error("can not get event monitor {} testinfo.",viewId);
            return eventmonitorTests;
        }

        com.huawei.sqm.network.test.EventmonitorTest emTest = emTestList.get(FIRST_ELEMENT);
        // All three thresholds start as "-". processTests fills in only the selected ones.
        EventMonitorIndicators threshold = new EventMonitorIndicators(NO_VALUE, NO_VALUE, NO_VALUE);

        processTests(eventmonitorTests, tests, threshold, emTest);

        LOGGER.warn("matched nodeb ip:{} test count:{}",nodebIp,eventmonitorTests.size());
        return eventmonitorTests;
    }

    /**
     * Marks an indicator as selected when its stored threshold differs from the unselected
     * sentinel, and puts the threshold into the shared threshold object as text. queryResultByTest
     * then reads the current values only for the selected indicators.
     */
    private void processTests(List<EventMonitorTestDetail> eventmonitorTests, List<? extends Test> tests, EventMonitorIndicators threshold, com.huawei.sqm.network.test.EventmonitorTest emTest) {
        Map<String, Boolean> booleanMap = new HashMap<>(0);
        booleanMap.put(PACKETLOSSRATIO, false);
        booleanMap.put(DELAY, false);
        booleanMap.put(JITTER, false);
        double packetLossRatio = emTest.getPacketLossRatio();
        if (Double.compare(packetLossRatio, LOSS_UNSELECTED_THRESHOLD) != 0) {
            threshold.setPacketLossRatio(String.valueOf(packetLossRatio));
            booleanMap.put(PACKETLOSSRATIO, true);
        }
        double delay = emTest.getDelay();
        if (Double.compare(delay, DELAY_UNSELECTED_THRESHOLD) != 0) {
            threshold.setDelay(String.valueOf(delay));
            booleanMap.put(DELAY, true);
        }
        double jitter = emTest.getJitter();
        if (Double.compare(jitter, JITTER_UNSELECTED_THRESHOLD) != 0) {
            threshold.setJitter(String.valueOf(jitter));
            booleanMap.put(JITTER, true);
        }
        queryResultByTest(eventmonitorTests, tests, threshold, booleanMap);
    }

    /**
     * Builds one detail per test, all sharing the same threshold object, and fills its current
     * values from queryLastResult.
     */
    private void queryResultByTest(List<EventMonitorTestDetail> eventmonitorTests, List<? extends Test> tests, EventMonitorIndicators threshold, Map<String, Boolean> booleanMap) {
        // Data older than five minutes is not used.
        long resultEffectiveTime = System.currentTimeMillis() - FIVE_MINUTE_MILLS;
        boolean packetLossRatioSelected = booleanMap.get(PACKETLOSSRATIO);
        boolean delaySelected = booleanMap.get(DELAY);
        boolean jitterSelected = booleanMap.get(JITTER);
        for (Test test : tests) {
            EventMonitorTestDetail emTestDetail = new EventMonitorTestDetail();
            emTestDetail.setTestId(test.getId());
            emTestDetail.setThreshold(threshold);
            emTestDetail.setTestSrcIP(test.getSourceAddress());
            emTestDetail.setTestDstIP(test.getTargetAddress());
            Map<String, Object> resultMap = queryLastResult(test.getId(), resultEffectiveTime);

            EventMonitorIndicators result = new EventMonitorIndicators(NO_VALUE, NO_VALUE, NO_VALUE);
            // "0.00" always gives two decimals, for example 3.14159 becomes "3.14" and 5 becomes
            // "5.00".
            DecimalFormat df = new DecimalFormat("0.00");
            // A test with no data in the window is still listed, with "-" for each current value.
            if (CollectionUtils.isEmpty(resultMap)) {
                emTestDetail.setCurrentValue(result);
                emTestDetail.calcStrValue();
                eventmonitorTests.add(emTestDetail);
                LOGGER.warn("test {} have no data since {}", test.getId(), resultEffectiveTime);
                continue;
            }

            processPacketLossRatio(packetLossRatioSelected, resultMap, result, df);
            processDelay(delaySelected, resultMap, result, df);
            processJitter(jitterSelected, resultMap, result, df);

            emTestDetail.setCurrentValue(result);

            emTestDetail.calcStrValue();
            eventmonitorTests.add(emTestDetail);
        }
    }

    /**
     * Same rule as processPacketLossRatio, applied to jitter.
     */
    private void processJitter(boolean jitterSelected, Map<String, Object> resultMap, EventMonitorIndicators result, DecimalFormat df) {
        if (jitterSelected) {
            Object tempJitter = resultMap.get(JITTER);
            if (null != tempJitter && (double) tempJitter >= ZERO) {
                result.setJitter(df.format(tempJitter));
            } else {
                LOGGER.info("Jitter value {} is invalid.", JsonUtil.toJson(tempJitter));
            }
        }
    }

    /**
     * Same rule as processPacketLossRatio, applied to delay.
     */
    private void processDelay(boolean delaySelected, Map<String, Object> resultMap, EventMonitorIndicators result, DecimalFormat df) {
        if (delaySelected) {
            Object tempDelay = resultMap.get(DELAY);
            if (tempDelay != null && (double) tempDelay >= ZERO) {
                result.setDelay(df.format(tempDelay));
            } else {
                LOGGER.info("delay value {} is invalid.", JsonUtil.toJson(tempDelay));
            }
        }
    }

    /**
     * Writes the measured value only when the indicator is selected and the value is present and
     * at least zero, formatted with two decimals. Otherwise the field stays "-".
     */
    private void processPacketLossRatio(boolean packetLossRatioSelected, Map<String, Object> resultMap, EventMonitorIndicators result, DecimalFormat df) {
        if (packetLossRatioSelected) {
            Object tempPlr = resultMap.get(PACKETLOSSRATIO);
            if (tempPlr != null && (double) tempPlr >= ZERO) {
                result.setPacketLossRatio(df.format(tempPlr));
            } else {
                LOGGER.info("packetLossRatio value {} is invalid.", JsonUtil.toJson(tempPlr));
            }
        }
    }

    /**
     * Uses the iterator's remove so that tests can be dropped while the list is being walked. Any
     * test whose target address differs from the node's IP is logged and removed.
     */
    private void filterTargetAddress(List<? extends Test> tests, String nodebIp) {
        Iterator<? extends Test> iterator = tests.iterator();
        while (iterator.hasNext()) {
            Test test = iterator.next();
            if (!test.getTargetAddress().equals(nodebIp)) {
                LOGGER.warn("current evnent monitor test:{}, but not match nodeb ip:{}", JsonUtil.toJson(test), nodebIp);
                iterator.remove();
            }
        }
    }

    /**
     * Looks up a single node in inventory by uuid. It returns the data map keyed by uuid, or an
     * empty map on a non-zero error code.
     */
    private Map<String, Map<String,String>> queryNodeB(String nodebInvId) {
        Map<String, Object> param = new HashMap<>(16);
        param.put("uuid", Collections.singletonList(nodebInvId));
        String rstJson = this.inventoryDataDao.query("queryNodeB", param);
        PerfInventoryResponse invResp = JsonUtil.fromJson(rstJson, PerfInventoryResponse.class);
        // An error code of 0 means success.
        if (0 == invResp.getErrorCode()) {
            return invResp.getData();
        } else {
            LOGGER.error("query nodeb error.ErrorCode is {}", invResp.getErrorCode());
            return Collections.emptyMap();
        }
    }

    /**
     * Goes from the flowViewID to the monitor, then to its link rows, then to the tests. It
     * returns an empty list when there is no monitor or no link rows.
     */
    private List<? extends Test> getTestsByFlowViewID(long viewId) {
        List<? extends Test> tests = new ArrayList<>(0);
        List<com.huawei.sqm.network.test.EventMonitor> ems = this.dao.findByCriteria(
                com.huawei.sqm.network.test.EventMonitor.class, new Criterion[]{
                        Restrictions.equal(FLOW_VIEW_ID, viewId)});
        if (!CollectionUtils.isEmpty(ems)) {
            List<com.huawei.sqm.network.test.EventmonitorTest> emTests = this.dao.findByCriteria(com.huawei.sqm.network.test.EventmonitorTest.class, new Criterion[]{
                    Restrictions.equal(EVENT_ID, ems.get(FIRST_ELEMENT).getViewID())});
            List<Long> testIds = new ArrayList<>(0);
            if(!CollectionUtils.isEmpty(emTests)){
                for (com.huawei.sqm.network.test.EventmonitorTest emt : emTests) {
                    testIds.add(emt.getTestId());
                }
                tests = this.service.getTestList(emTests.get(FIRST_ELEMENT).getTestType(), testIds);
            }
        }
        return tests;
    }

    /**
     * Queries the history store for one test's results within the window. It returns the data of
     * the first row of the first result set, plus testid.
     */
    private Map<String, Object> queryLastResult(long testId, long startTime) {
        Map<String, Object> params = new HashMap<>(16);
        params.put("indicator", LIST_FIELDS_TEST_RESULT);
        params.put("test_id", testId);
        params.put(START_TIME, startTime);
        // The end of the window lies five minutes in the future.
        params.put("endTime", System.currentTimeMillis() + FIVE_MINUTE_MILLS);
        params.put("resType", INDEX_RESOURCE_TWAMP);

        String respJson = this.historyDataDao.query("queryTestResult", params);
        PerfDataResponse respPerfData = JsonUtil.fromJson(respJson, PerfDataResponse.class);

        Map<String, Object> testDataMap = new HashMap<>(0);

        // Each level that is null or empty ends the chain, leaving the map empty. Only the first
        // result set and its first row are read.
        Optional.ofNullable(respPerfData.getResultSet()).ifPresent(
                resultLst -> Optional.ofNullable(resultLst.isEmpty() ? null : resultLst.get(FIRST_ELEMENT)).ifPresent(
                        result -> Optional.ofNullable(result.getRows()).ifPresent(
                                rows -> Optional.ofNullable(rows.isEmpty() ? null : rows.get(FIRST_ELEMENT)).ifPresent(
                                        row -> Optional.ofNullable(row.getData()).ifPresent
                                                (data -> {
                                                    data.entrySet().stream().forEach(
                                                            entry -> testDataMap.put(entry.getKey(),
                                                                    entry.getValue()));
                                                    // testid is added only when a data row exists, so an
                                                    // empty map means that no data was found.
                                                    testDataMap.put("testid", testId);
                                                })))));

        return testDataMap;
    }

    /**
     * isExists is true when the template directory holds a file named eventName_template.json.
     */
    @Override
    public Map<String, Boolean> queryImportIem(HttpContext context, String eventName) throws ServiceException {
        Map<String, Boolean> m = new HashMap<>(0);
        m.put(IS_EXISTS, false);
        File fileDir = new File(IEM_IMPORT_TEMPLATE_FILE_PATH);
        if (fileDir.isDirectory()) {
            File[] fileArr = fileDir.listFiles();
            if (fileArr != null && ArrayUtils.isNotEmpty(fileArr)) {
                for (File next : fileArr) {
                    // Example: "Concert_template.json" gives "Concert", which must equal eventName
                    // exactly.
                    String fileEventName = next.getName().replace("_template.json", "");
                    if (fileEventName.equals(eventName)) {
                        m.put(IS_EXISTS, true);
                        return m;
                    }
                }
            }
        }
        LOGGER.error("query import IEM template info error, eventName is {}", eventName);
        return m;
    }

    /**
     * Replaces any template stored under this event name with the given list, saved as
     * eventName_template.json in the template directory. An empty name fails at once.
     */
    @Override
    public OperationResult saveIemTemplate(HttpContext context, String eventName,
                                           TestVoList iemTestList) throws ServiceException {
        OperationResult opRst = new OperationResult();

        if (StringUtils.isEmpty(eventName)) {
            LOGGER.error("save iem template error , the eventName is {}", eventName);
            opRst.setSuccess(false);
            return opRst;
        }
        // Existing templates of this name are deleted first, so the new one replaces them.
        removeInvalidImportVo(eventName);
        writeTemplateVoToFile(eventName + "_template", iemTestList, IEM_IMPORT_TEMPLATE_FILE_PATH);
        opRst.setSuccess(true);
        return opRst;
    }

    /**
     * Builds the import from the stored template, giving every item the request's monitorParams.
     * If the start has passed, the items are saved now, with the first successful monitor creation
     * followed by saveImportIemTest for the rest. Otherwise the list is written as a pending file
     * for processIter. An empty event name or start time, or a missing template, returns failure.
     */
    @Override
    public OperationResult saveImportIem(HttpContext context, String testType, TestVo vo) throws ServiceException {
        List<EventMonitor> ems;
        int j;
        OperationResult opRst = new OperationResult();
        opRst.setSuccess(false);
        String eventName = vo.getMonitorParams().get(EVENT_NAME);
        String startTime = vo.getMonitorParams().get(START_TIME);

        if (StringUtils.isEmpty(eventName) || StringUtils.isEmpty(startTime)) {
            LOGGER.error("monitorParams error, eventName is null or empty");
            return opRst;
        }

        // Reading the template deletes its file, so each template serves one import.
        List<TestVo> iemImportList = queryTemplateInfo(eventName);
        if (CollectionUtils.isEmpty(iemImportList)) {
            LOGGER.error("can't get import template info, eventName is {}", eventName);
            return opRst;
        }

        Map<String, String> monitorParams = vo.getMonitorParams();
        List<TestVo> iemTestList = new ArrayList<>(iemImportList.size());
        processIemTestList(iemImportList, monitorParams, iemTestList);

        String flowViewID = vo.getMonitorParams().get(FLOW_VIEW_ID);

        // Example: with four items where the first save creates the monitor, j becomes 1. Items 1
        // to 3 then go through saveImportIemTest, and the last call's result is returned.
        if (System.currentTimeMillis() >= Long.parseLong(startTime)) {
            j = 0;
            ems = new ArrayList<>(0);
            int i = 0;
            for (TestVo testVo : iemTestList) {
                opRst = this.saveEventmonitorTest(null, testType, testVo);
                ems = this.dao.findByCriteria(EventMonitor.class,
                        new Criterion[]{Restrictions.equal(FLOW_VIEW_ID, Long.valueOf(flowViewID))});
                if (!ems.isEmpty()) {
                    j = i + 1;
                    LOGGER.warn("IEM test saved successfully, index is {}, query result is {}", i, JsonUtil.toJson(ems));
                    break;
                }
                i++;
            }

            // When no save created a monitor, the !ems.isEmpty() check keeps this loop from
            // running, and the result of the last save attempt is returned.
            for (; !ems.isEmpty() && j < iemTestList.size(); j++) {
                opRst = this.saveImportIemTest(testType, iemTestList.get(j), ems.get(FIRST_ELEMENT));
            }
            return opRst;
        }
        // The file name is testType_flowViewID.json, which processIter splits at the first
        // underscore to recover the test type.
        this.writeTemplateVoToFile(testType + "_" + flowViewID, iemTestList, NOT_START_IMPORT_TASK_FILE_PATH);
        opRst.setSuccess(true);
        return opRst;
    }

    /**
     * Skips null items and gives each remaining item the request's monitorParams, so all items
     * share one start time, flowViewID and set of thresholds.
     */
    private void processIemTestList(List<TestVo> iemImportList, Map<String, String> monitorParams, List<TestVo> iemTestList) {
        for (TestVo testVo : iemImportList) {
            if(null==testVo){
                 continue;
            }
            testVo.setMonitorParams(monitorParams);
            iemTestList.add(testVo);
        }
    }

    /**
     * Returns the list parsed from the matching template file, or null when none is found. Each
     * matching file is deleted after it is read.
     */
    private List<TestVo> queryTemplateInfo(String eventName) {
        File fileDir = new File(IEM_IMPORT_TEMPLATE_FILE_PATH);
        List<TestVo> iemImportList = null;
        if (fileDir.isDirectory()) {
            File[] fileArr = fileDir.listFiles();
            if (null != fileArr && ArrayUtils.isNotEmpty(fileArr)) {
                for (File next : fileArr) {
                    String fileEventName = next.getName().replace("_template.json", "");
                    if (fileEventName.equals(eventName)) {
                        LOGGER.warn("get import file, eventName is {}, file name is {}", eventName, next.getName());
                        String testVoListJson = readVoFromFile(next);
                        if (null != testVoListJson) {
                            iemImportList = JsonUtil.fromJson(testVoListJson, "{0}<{1}>", List.class, TestVo.class);
                            LOGGER.warn("after load IEM info,remove the import JSON file,file name is {},delete file result is: {}", next.getName(),next.delete());
                        }
                    }
                }
            }
        }
        return iemImportList;
    }

    /**
     * Writes the list as JSON to filePath/fileName.json. It stops without writing if the name
     * resolves outside filePath or the file cannot be created.
     */
    private void writeTemplateVoToFile(String fileName, List<TestVo> iemTestList, String filePath) {
        File testVoFile = new File(filePath + File.separator + fileName + ".json");
        if (!isInsideDir(testVoFile, filePath)) {
            LOGGER.error("[srv][network][iem] : invalid file name.");
            return;
        }
        if (!SqmFileUtils.createFileWithPermissions(testVoFile)) {
            return;
        }
        long time = System.currentTimeMillis();
        String testVoJson = JsonUtil.toJson(iemTestList);
        // FileUtils.openOutputStream creates missing parent directories and overwrites an existing
        // file.
        try (FileOutputStream fos = FileUtils.openOutputStream(testVoFile)) {
            fos.write(testVoJson.getBytes(StandardCharsets.UTF_8), 0,
                    testVoJson.getBytes(StandardCharsets.UTF_8).length);
            LOGGER.warn("[srv][network][iem] : write file successfully. File name is {}. time is {}",
                    testVoFile.getName(), time);
        } catch (IOException e) {
            LOGGER.error("[srv][network][iem] : write file IOException.");
        }
    }

    /**
     * Both paths are made canonical, and the target must lie strictly below the base.
     * Path.startsWith compares whole name elements, so /base/iem2/a is not inside /base/iem, and
     * /base/iem itself is rejected too. An IOException counts as outside.
     */
    private static boolean isInsideDir(File file, String baseDir) {
        try {
            Path base = new File(baseDir).getCanonicalFile().toPath();
            Path target = file.getCanonicalFile().toPath();
            return target.startsWith(base) && !target.equals(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes every template file whose name, without "_template.json", equals eventName.
     */
    private void removeInvalidImportVo(String eventName) {
        File fileDir = new File(IEM_IMPORT_TEMPLATE_FILE_PATH);
        if (fileDir.isDirectory()) {
            File[] fileArr = fileDir.listFiles();
            if (null != fileArr && fileArr.length != 0) {
                for (File next : fileArr) {
                    String fileEventName = next.getName().replace("_template.json", "");
                    if (fileEventName.equals(eventName)) {
                        LOGGER.warn("[srv][network][iem]:removeInvalidImportVo method:file name is {},del file result is: {}", next.getName(), next.delete());
                    }
                }
            }
        }
    }

    /**
     * Saves the tests and link rows against an existing monitor. Times, name and view ID come from
     * savedEm, not from vo. Thresholds are read from monitorParams under the same keys as in
     * setEventmonitorTest, and missing ones become the unselected sentinels.
     */
    public OperationResult saveImportIemTest(String testType, TestVo vo, EventMonitor savedEm) {
        com.huawei.sqm.network.vo.TestVo newVo;
        newVo = new com.huawei.sqm.network.vo.TestVo();
        BeanUtils.copyProperties(vo, newVo);
        newVo.setSenderType(EnumSenderType.valueOf(vo.getSenderType().name()));

        com.huawei.sqm.common.OperationResult opRst = this.service.save(EnumTestType.valueOf(testType), newVo);
        if (null == opRst) {
            LOGGER.error("opRst is null!");
            return null;
        }
        // msg holds the created test ids as a JSON array, just as in saveEventmonitorTest.
        String msg = opRst.getMsg();
        long[] ids = JsonUtil.fromJson(msg, long[].class);

        Map<String, String> monitorParams = vo.getMonitorParams();
        String delay = null == monitorParams.get("delay") ? DELAY_JITTER_DEFAULT : monitorParams.get("delay");
        String jitter = null == monitorParams.get("jitter") ? DELAY_JITTER_DEFAULT : monitorParams.get("jitter");
        String packetLossRatio = null == monitorParams.get("packetLossRatio") ? "100.01" : monitorParams.get("packetLossRatio");
        String mos = null == monitorParams.get(MOS) ? "0" : monitorParams.get(MOS);
        String rValue = null == monitorParams.get(R_VALUE) ? "0" : monitorParams.get(R_VALUE);
        long startTime = savedEm.getStarttime();
        long endTime = savedEm.getEndtime();
        String eventName = savedEm.getViewName();
        long viewId = savedEm.getViewID();
        // One link row is written per created test id. No monitor row is written here, and
        // eventmonitorMgr receives each link row.
        for (long id : ids) {
            com.huawei.sqm.network.test.EventmonitorTest emt = new com.huawei.sqm.network.test.EventmonitorTest();
            emt.setTestType(EnumTestType.valueOf(testType));
            emt.setTestId(id);
            emt.setStartTime(String.valueOf(startTime));
            emt.setEndTime(String.valueOf(endTime));
            emt.setEventName(eventName);
            emt.setEventId(viewId);
            emt.setDelay(Double.valueOf(delay));
            emt.setJitter(Double.valueOf(jitter));
            emt.setPacketLossRatio(Double.valueOf(packetLossRatio));
            emt.setMos(Double.valueOf(mos));
            emt.setRValue(Double.valueOf(rValue));

            this.dao.persist(emt);
            eventmonitorMgr.add(emt);
        }

        OperationResult newOpRst = new OperationResult();
        BeanUtils.copyProperties(opRst, newOpRst);
        return newOpRst;
    }
}
