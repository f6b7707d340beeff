/*
 * Runs alarm lookups for base-station flows as background jobs and serves performance data for one
 * resource. A job request is first resolved to flow, interface and related resource IDs. In the
 * ptn domain these come from a flow inventory call; otherwise they come from flow-path queries
 * split over parallel time slices. The IDs drive current-alarm and history-alarm CSN queries, and
 * the detail records are then fetched in parallel batches. The records are grouped, merged over
 * time and turned into table rows, and the result is stored in a static job map that callers poll
 * with the returned job ID. A timer evicts job results one minute after their last write, and
 * another refreshes the alarm-reason cache daily. Every path reads the static configuration map,
 * so init must run before any request.
 */
package com.syberel.ifit.service;

import com.huawei.bsp.as.util.Pair;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.syberel.cbb.alarm.AlarmQueryParam;
import com.syberel.cbb.alarm.AlarmReason;
import com.syberel.cbb.alarm.QFilterElement;
import com.syberel.cbb.alarm.QueryContext;
import com.syberel.ifit.model.AlarmAssociateRescourceUtil;
import com.syberel.ifit.model.FlowInvResp;
import com.syberel.ifit.model.Response;
import com.syberel.ifit.model.Result;
import com.syberel.ifit.util.NodebFlowRestUtils;
import com.syberel.sqmipranservice.model.AlarmCsnWithOccurUtc;
import com.syberel.sqmipranservice.model.AlarmPerformanceRequest;
import com.syberel.sqmipranservice.model.AlarmPerformanceResponse;
import com.syberel.sqmipranservice.model.CsnsQueryResult;
import com.syberel.sqmipranservice.model.CsnsWithOccurUtcQueryResult;
import com.syberel.sqmipranservice.model.DataRow;
import com.syberel.sqmipranservice.model.MultiFlowPathReq;
import com.syberel.sqmipranservice.model.MultiFlowPathResp;
import com.syberel.sqmipranservice.model.NodeFlowAlarmRequest;
import com.syberel.sqmipranservice.model.NodeFlowAlarmResponse;
import com.syberel.sqmipranservice.model.PerformanceData;
import com.syberel.sqmipranservice.model.Record;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.common.util.UUIDUtils;
import com.utraffic.cbb.dataquery.history.req.Condition;
import com.utraffic.cbb.dataquery.history.req.Expression;
import com.utraffic.cbb.dataquery.history.req.Filter;
import com.utraffic.cbb.dataquery.history.req.Request;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.collections4.map.HashedMap;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring singleton with a private constructor; all caches, configuration and timers are static, so
 * they are shared by every path in this class.
 */
@Component
public final class NodebFlowProcess {
    /**
     * Table name for new-model performance queries; getModelReq replaces the placeholders, e.g.
     * resType "A" and period 15 give "TINYF_OLAP_MOBILECARRIER_A_MIN15".
     */
    private static final String TINYF_OUT_5G_TYPE_TEMPLATE = "TINYF_OLAP_MOBILECARRIER_:resType_MIN:period";
    /**
     * Table name for old-model performance queries; with resType "A" and period 15 getModelReq
     * produces "tbl_data_res_A_15".
     */
    private static final String LJ_RES_TEMPLATE = "tbl_data_res_:resType_:period";
    /**
     * Configuration key for the default domain; nodebFlowAlarmConfig seeds it with "ipran" before
     * reading the properties file.
     */
    private static final String DOMAIN = "domain";
    /**
     * A request type containing this text selects the ptn domain, and in the ptn domain the alarm
     * IDs and resource lists come from the PTN_* keys.
     */
    private static final String PTN = "ptn";
    /**
     * Inclusive bounds for the configured job pool sizes; init replaces a value outside 1..10 with
     * a single thread.
     */
    private static final int MAX_DEFULT_THREAD_COUNT = 10;
    private static final int MIN_DEFULT_THREAD_COUNT = 1;
    /**
     * End time given to uncleared alarms so they sort and merge as intervals still open;
     * aggregateTimeRange prints this end as an empty string.
     */
    private static final long MAX_TIMESTAMP = 999999999999999L;
    /**
     * History queries also require firstOccurUtc to be no earlier than this many days before the
     * window start.
     */
    private static final int N_DAYA_AGO = 2;
    /**
     * A cached job entry is evicted once this many milliseconds have passed since its timestamp
     * was last written.
     */
    private static final long EXPIRE_TIME = 60 * 1000L;
    /**
     * Values matched against the alarm "cleared" field in CSN queries and accepted by
     * getCurrentAlarmCsns.
     */
    private static final int CLEARED = 1;
    private static final int UNCLEARED = 0;

    /**
     * Properties read from the config file. Each key must exist in the file, because its value is
     * trimmed without a null check and a missing key aborts the load loop.
     */
    private static final String[] KEY_INFO = {"IPRAN_ALARMIDS", "CLEARED_THREAD_COUNT", "UNCLEARED_THREAD_COUNT", "IP_INTERFACE", "X_QOS",
            "IP_OPTICAL_PORT", "CRITICAL_IPRAN_GROUP_ALARMIDS", "CRITICAL_IPRAN_ALARMIDS", "IPRAN_RESOURCE", "PTN_RESOURCE",
            "PTN_ALARMIDS", "PTN_ETHERNET_PORT", "QOSPRI", "LASER", "FLEXE",
            "CRITICAL_PTN_ALARMIDS", "CRITICAL_PTN_GROUP_ALARMIDS", "CRITICAL_PTN_IPRAN_ALARMIDS",
            "CRITICAL_PTN_IPRAN_GROUP_ALARMIDS"};

    /**
     * These names are both configuration keys (each holds a comma list of indicators) and keys of
     * RES_TYPE_MAP, which turns them into the resource type codes that records carry.
     */
    private static final String NAME_2080 = "IP_INTERFACE";
    private static final String NAME_5005 = "PTN_ETHERNET_PORT";
    private static final String NAME_5007 = "LASER";
    private static final String NAME_2101 = "X_QOS";
    private static final String NAME_5022 = "QOSPRI";
    private static final String NAME_5021 = "FLEXE";
    private static final String NAME_1060 = "IP_OPTICAL_PORT";

    private static final String TASK_SLEEP_FAILED = "task sleep failed";
    private static final String FIRST_OCCUR_U = "firstOccurUtc";
    private static final String CLEARMSG = "cleared";
    /**
     * Name of the extParams entry that holds the merged "start-end" text; it is also a column
     * header in both tables.
     */
    private static final String ALARM_TIME_RANGE = "alarmTimeRange";
    /**
     * Names of the extParams entries filled by fillAlarmRecord from the record's userData.
     */
    private static final String ABNORMAL_INDICATOR = "abnormalIndicator";
    private static final String ABNORMAL_RES = "abnormalRes";

    /**
     * Pool sizes: 5 for reason refresh and history detail batches, 6 for flow-path time slices
     * (also the slice count divisor), 10 for current detail batches.
     */
    private static final int N_THREAD_F = 5;
    private static final int N_THREAD_T = 6;
    private static final int N_THREAD_TEN = 10;
    /**
     * Poll interval in milliseconds used by every wait-for-termination loop.
     */
    private static final int TIME_OUT = 100;
    private static final int TWO_SIZE = 2;
    /**
     * Longest wait in milliseconds for a parallel query round before whatever has been collected
     * so far is used.
     */
    private static final int MAX_TIME = 60 * 1000;
    private static final int MAX_TIME_T = 60 * 1000;
    /**
     * CSN lists are split into chunks of this size for detail calls, e.g. 450 current CSNs become
     * chunks of 200, 200 and 50.
     */
    private static final int HISTORY_ALARM_BATCH_SIZE = 72;
    private static final int CURRENT_ALARM_BATCH_SIZE = 200;
    private static final long TIME_FOR_DAY = 24 * 3600 * 1000L;
    /**
     * Slice width used by parallelQueryFlowPaths when the window is shorter than N_THREAD_T
     * milliseconds and would otherwise give a zero width.
     */
    private static final long TIME_FOR_E = 3 * 3600 * 1000L;


    private static final OssLog LOGGER = OssLogFactory.getLogger(NodebFlowProcess.class);
    /**
     * Finished job results keyed by job ID. A job still running has an entry only in the matching
     * time map.
     */
    private static final ConcurrentHashMap<String, NodeFlowAlarmResponse> UNCLEARED_ALARM_MAP = new ConcurrentHashMap<>(1);
    private static final ConcurrentHashMap<String, NodeFlowAlarmResponse> CLEARED_ALARM_MAP = new ConcurrentHashMap<>(1);
    /**
     * Last-write time per job ID, checked by clearAlarmCache to evict the result map entries.
     */
    private static final ConcurrentHashMap<String, Long> UNCLEARED_TIME_MAP = new ConcurrentHashMap<>(1);
    private static final ConcurrentHashMap<String, Long> CLEARED_TIME_MAP = new ConcurrentHashMap<>(1);

    /**
     * Single-thread schedulers: one evicts the job caches every minute, the other refreshes alarm
     * reasons daily.
     */
    private static final ScheduledExecutorService TIMER_CLSALM_CACHE_EXECUTOR = Executors
            .newScheduledThreadPool(1);
    private static final ScheduledExecutorService TIMER_ALM_REASON_EXECUTOR = Executors
            .newScheduledThreadPool(1);

    private static final ConcurrentHashMap<String, String> NODEB_FLOW_CONFIG = new ConcurrentHashMap<>(1);
    /**
     * Alarm reasons keyed by the critical alarm ID string; getNecessaryDespColumn looks up cause
     * and repair text here.
     */
    private static final ConcurrentHashMap<String, List<AlarmReason>> ALM_REASON_MAP = new ConcurrentHashMap<>(1);

    /**
     * Domain of the request being processed on this thread. Each job task sets it first, because
     * pool threads are reused and helpers read it through getRequestDomain.
     */
    private static final ThreadLocal<String> REQUEST_DOMAIN = new ThreadLocal<>();

    /**
     * Maps each NAME_* key to its resource type code; init fills it and anlyAlarmResult and
     * formAlarmUuids read it.
     */
    private static final ConcurrentHashMap<String, String> RES_TYPE_MAP = new ConcurrentHashMap<>(1);

    private static final String FUTURE_INFO = "future";

    private static final String SCTPFLOW_LOWER = "sctpflow";
    private static final String GTPFLOW_LOWER = "gtpflow";
    private static final String FLOW = "flow";
    private static final String FLOW_ORI = "Flow";

    /**
     * Fixed pools sized in init; each job submitted by the two public job methods runs here.
     */
    private ExecutorService unclearedAlarmExecutor;

    private ExecutorService clearedAlarmExecutor;

    @Autowired
    private NodebFlowRestUtils restUtils;

    @Autowired
    private AlarmAssociateRescourceUtil alarmAssoResUtil;

    private NodebFlowProcess() {
    }

    /**
     * Stops both schedulers and both job pools; tasks already submitted to the pools are allowed
     * to finish.
     */
    @PreDestroy
    private void destroy() {
        TIMER_CLSALM_CACHE_EXECUTOR.shutdown();
        TIMER_ALM_REASON_EXECUTOR.shutdown();
        unclearedAlarmExecutor.shutdown();
        clearedAlarmExecutor.shutdown();
    }

    /**
     * Order matters: the configuration must be loaded before the thread counts are parsed. If a
     * count key is absent, Integer.parseInt gets null and throws NumberFormatException, so bean
     * creation fails.
     */
    @PostConstruct
    public void init() {
        RES_TYPE_MAP.put(NAME_2080, "2080");
        RES_TYPE_MAP.put(NAME_1060, "1060");
        RES_TYPE_MAP.put(NAME_2101, "2101");
        RES_TYPE_MAP.put(NAME_5005, "5005");
        RES_TYPE_MAP.put(NAME_5022, "5022");
        RES_TYPE_MAP.put(NAME_5007, "5007");
        RES_TYPE_MAP.put(NAME_5021, "5021");
        nodebFlowAlarmConfig();
        int clearedThreadCount = Integer.parseInt(NODEB_FLOW_CONFIG.get("CLEARED_THREAD_COUNT"));
        int unclearedThreadCount = Integer.parseInt(NODEB_FLOW_CONFIG.get("UNCLEARED_THREAD_COUNT"));
        // A count outside the bounds, e.g. 0 or 11, falls back to one thread and logs a warning.
        if (clearedThreadCount >= MIN_DEFULT_THREAD_COUNT && clearedThreadCount <= MAX_DEFULT_THREAD_COUNT) {
            clearedAlarmExecutor = Executors.newFixedThreadPool(clearedThreadCount);
        } else {
            clearedAlarmExecutor = Executors.newFixedThreadPool(MIN_DEFULT_THREAD_COUNT);
            LOGGER.warn("nodebflow alarm config is not correct!");
        }

        if (unclearedThreadCount >= MIN_DEFULT_THREAD_COUNT && unclearedThreadCount <= MAX_DEFULT_THREAD_COUNT) {
            unclearedAlarmExecutor = Executors.newFixedThreadPool(unclearedThreadCount);
        } else {
            unclearedAlarmExecutor = Executors.newFixedThreadPool(MIN_DEFULT_THREAD_COUNT);
            LOGGER.warn("nodebflow alarm config is not correct!");
        }
        // Cache eviction starts immediately and repeats every minute.
        TIMER_CLSALM_CACHE_EXECUTOR.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                clearAlarmCache();
            }
        }, 0, 1, TimeUnit.MINUTES);
        // Reason refresh runs once at startup in the background and then daily. Until the first
        // run completes ALM_REASON_MAP is empty, and description rows show placeholder text such
        // as "<id>_cause".
        TIMER_ALM_REASON_EXECUTOR.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                almReason();
            }
        }, 0, 1, TimeUnit.DAYS);
    }

    /**
     * Rebuilds the alarm reason cache by calling the reason service once per (group ID, alarm ID)
     * pair taken from two parallel comma lists in the configuration.
     */
    private void almReason() {
        LOGGER.warn("begin flush the alarm reason and process advice!");
        String[] alarmGroupIds = NODEB_FLOW_CONFIG.get("CRITICAL_PTN_IPRAN_GROUP_ALARMIDS").trim().split(",");
        String[] alarmIds = NODEB_FLOW_CONFIG.get("CRITICAL_PTN_IPRAN_ALARMIDS").trim().split(",");
        // The two lists pair by index, so their lengths must match; on a mismatch the refresh is
        // skipped and the previous cache stays in use.
        if (alarmGroupIds.length != alarmIds.length) {
            LOGGER.warn("read config alarmGroupId and alarmId error!");
            return;
        }
        ExecutorService executor = Executors.newFixedThreadPool(N_THREAD_F);
        List<Pair<String, String>> alarmIdPairs = new ArrayList<>(1);
        ConcurrentHashMap<String, List<AlarmReason>> allAlmReasonMap = new ConcurrentHashMap<>(1);
        // E.g. group IDs "g1,g2" and alarm IDs "a1,a2" give the pairs (g1,a1) and (g2,a2).
        for (int i = 0; i < alarmGroupIds.length; i++) {
            com.huawei.bsp.as.util.Pair<String, String> pair = new com.huawei.bsp.as.util.Pair<>(alarmGroupIds[i], alarmIds[i]);
            alarmIdPairs.add(pair);
        }
        for (Pair<String, String> pair : alarmIdPairs) {
            Future<?> future = executor.submit(() -> {
                // Each pair's map is merged into a concurrent map, because up to five tasks write
                // at once; if keys repeat, whichever task writes last wins.
                ConcurrentHashMap<String, List<AlarmReason>> map = restUtils.getAlarmReasonMap(pair.first(), pair.second());
                allAlmReasonMap.putAll(map);
            });
            LOGGER.info("future{}", future);
        }
        // Shutdown stops new submissions; the loop then polls isTerminated every 100 ms for up to
        // 60 seconds and continues with whatever was merged by then.
        executor.shutdown();
        boolean isCompleted = false;
        long start = System.currentTimeMillis();
        while (!isCompleted) {
            if (executor.isTerminated()) {
                isCompleted = true;
            }
            try {
                TimeUnit.MILLISECONDS.sleep(TIME_OUT);
            } catch (InterruptedException e) {
                LOGGER.error(TASK_SLEEP_FAILED);
            }
            if (System.currentTimeMillis() - start > MAX_TIME_T) {
                break;
            }
        }
        // putAll followed by retainAll updates the shared cache in place and drops keys missing
        // from the new result, so readers never see it emptied partway through a refresh.
        ALM_REASON_MAP.putAll(allAlmReasonMap);
        ALM_REASON_MAP.keySet().retainAll(allAlmReasonMap.keySet());
    }

    /**
     * Returns the domain set for the current job task, or the configured default on threads where
     * none was set, such as the caller thread or the timers.
     */
    private static String getRequestDomain() {
        String domain = REQUEST_DOMAIN.get();
        return domain != null ? domain : NODEB_FLOW_CONFIG.get(DOMAIN);
    }

    /**
     * Collects expired job IDs first and removes them from the time maps afterwards, so the loop
     * never deletes from the map it is iterating over. Math.abs also counts a timestamp in the
     * future as expired once the gap reaches a minute. A job running longer than a minute loses
     * its time entry; when it finishes it writes both maps again, and the result then lives
     * another minute.
     */
    private void clearAlarmCache() {
        Set<String> unClsRemoveIds = new HashSet<>(1);
        long curTime = new Date().getTime();
        for (Map.Entry<String, Long> timeEntry : UNCLEARED_TIME_MAP.entrySet()) {
            if (Math.abs(curTime - timeEntry.getValue()) >= EXPIRE_TIME) {
                UNCLEARED_ALARM_MAP.remove(timeEntry.getKey());
                unClsRemoveIds.add(timeEntry.getKey());
            }
        }
        unClsRemoveIds.forEach(key -> {
            Long l = UNCLEARED_TIME_MAP.remove(key);
        });

        Set<String> clsRemoveIds = new HashSet<>(1);
        for (Map.Entry<String, Long> timeEntry : CLEARED_TIME_MAP.entrySet()) {
            if (Math.abs(curTime - timeEntry.getValue()) >= EXPIRE_TIME) {
                CLEARED_ALARM_MAP.remove(timeEntry.getKey());
                clsRemoveIds.add(timeEntry.getKey());
            }
        }
        clsRemoveIds.forEach(key -> {
            Long l = CLEARED_TIME_MAP.remove(key);
        });
    }

    /**
     * Finds history alarms with the given cleared status that overlap the window. The AND-combined
     * filters are clearUtc >= start, firstOccurUtc <= end and firstOccurUtc >= start minus two
     * days. E.g. with start at day 10, an alarm first seen at day 9 and cleared at day 10.5
     * matches, while one first seen at day 7 does not.
     */
    private List<AlarmCsnWithOccurUtc> getHistoryAlarmCsns(List<String> allAlarmUuids, long startTime, long endTime, int status) {
        QFilterElement startTimeFilter = new QFilterElement();
        startTimeFilter.setName("clearUtcFilter");
        startTimeFilter.setField("clearUtc");
        startTimeFilter.setOperator(">=");
        startTimeFilter.setValues(Arrays.asList(String.valueOf(startTime)));

        QFilterElement endTimeFilter = new QFilterElement();
        endTimeFilter.setName("firstOccurUtcFilter");
        endTimeFilter.setField(FIRST_OCCUR_U);
        endTimeFilter.setOperator("<=");
        endTimeFilter.setValues(Arrays.asList(String.valueOf(endTime)));

        QFilterElement startTimeFilter1 = new QFilterElement();
        startTimeFilter1.setName("firstOccurUtcFilter1");
        startTimeFilter1.setField(FIRST_OCCUR_U);
        startTimeFilter1.setOperator(">=");
        startTimeFilter1.setValues(Arrays.asList(String.valueOf(startTime - N_DAYA_AGO * TIME_FOR_DAY)));

        QFilterElement clearedFilter = new QFilterElement();
        clearedFilter.setName("clearedFilter");
        clearedFilter.setField(CLEARMSG);
        clearedFilter.setOperator("=");
        clearedFilter.setValues(Arrays.asList(String.valueOf(status)));

        // The base query already limits nativeMoDn to the given IDs and alarmId to the domain's
        // configured IDs; the four time and status filters are appended to that list.
        AlarmQueryParam clearedAlarmQParam = getCommonAlarmQueryParam(allAlarmUuids, "history");

        clearedAlarmQParam.getQuery().getFilters().add(startTimeFilter);
        clearedAlarmQParam.getQuery().getFilters().add(endTimeFilter);
        clearedAlarmQParam.getQuery().getFilters().add(startTimeFilter1);
        clearedAlarmQParam.getQuery().getFilters().add(clearedFilter);

        // A null result gives an empty list. A result flagged as over the size limit is still
        // returned after a warning, so the CSNs may be incomplete.
        CsnsWithOccurUtcQueryResult csnsQueryResult = restUtils.getHistoryAlarmCsns(clearedAlarmQParam);
        if (csnsQueryResult != null && csnsQueryResult.getSizeExceeded()) {
            LOGGER.warn("csns exceed the limit when query the history alarm csn!");
        }
        if (csnsQueryResult != null && csnsQueryResult.getCsnsWithOccurUtc() != null) {
            return csnsQueryResult.getCsnsWithOccurUtc();
        }
        return new ArrayList<>();
    }

    /**
     * Finds current alarms that began by the window end and have the given status. Cleared ones
     * must also have cleared at or after the window start; uncleared ones need no start bound
     * because they are still active across the window.
     */
    private List<Integer> getCurrentAlarmCsns(List<String> allAlarmUuids, long startTime, long endTime, int status) {
        LOGGER.warn("the current alarm status : {}", status);
        QFilterElement endTimeFilter = new QFilterElement();
        endTimeFilter.setName("firstOccurUtcFilter");
        endTimeFilter.setField(FIRST_OCCUR_U);
        endTimeFilter.setOperator("<=");
        endTimeFilter.setValues(Arrays.asList(String.valueOf(endTime)));

        QFilterElement clearedFilter = new QFilterElement();
        clearedFilter.setName("clearedFilter");
        clearedFilter.setField(CLEARMSG);
        clearedFilter.setOperator("=");
        clearedFilter.setValues(Arrays.asList(String.valueOf(status)));

        AlarmQueryParam unclearedAlarmQParam = getCommonAlarmQueryParam(allAlarmUuids, "current");
        unclearedAlarmQParam.getQuery().getFilters().add(endTimeFilter);
        unclearedAlarmQParam.getQuery().getFilters().add(clearedFilter);

        if (status == CLEARED) {
            QFilterElement startTimeFilter1 = new QFilterElement();
            startTimeFilter1.setName("clearUtcFilter");
            startTimeFilter1.setField("clearUtc");
            startTimeFilter1.setOperator(">=");
            startTimeFilter1.setValues(Arrays.asList(String.valueOf(startTime)));
            unclearedAlarmQParam.getQuery().getFilters().add(startTimeFilter1);
        } else if (status != UNCLEARED) {
            LOGGER.warn("the current alarm status must be cleared or uncleared!");
            return new ArrayList<>();
        }
        CsnsQueryResult csnsQueryResult = restUtils.getCurrentAlarmCsns(unclearedAlarmQParam);
        // A null service result gives an empty list; an over-limit result is returned after a
        // warning.
        if (csnsQueryResult == null) {
            return new ArrayList<>();
        }
        if (csnsQueryResult.getSizeExceeded()) {
            LOGGER.warn("csns exceed the limit when query the current alarm csn!");
        }
        return csnsQueryResult.getCsns();
    }

    /**
     * Starts a cleared-alarm job and returns {"jobid": id} at once; the result is read later
     * through getNodebFlowAlarm. A type containing "ptn" selects the ptn domain and loses its
     * "_ptn" suffix, e.g. "sctpflow_ptn" becomes "sctpflow". The request is changed here, before
     * the task reads it.
     */
    public String getClearedFlowAlarmId(NodeFlowAlarmRequest request) {
        String domain = request.getType().indexOf(PTN) != -1 ? PTN : NODEB_FLOW_CONFIG.get(DOMAIN);
        if (request.getType().indexOf(PTN) != -1) {
            request.setType(request.getType().replace("_ptn", ""));
        }
        String jobId = UUIDUtils.createUuid();
        // The timestamp is written at submission, so the eviction clock runs while the job works.
        CLEARED_TIME_MAP.put(jobId, System.currentTimeMillis());
        Future<?> future = clearedAlarmExecutor.submit(() -> {
            // The domain is decided on the caller thread and handed to the worker through the
            // thread-local, so helpers on the worker see it.
            REQUEST_DOMAIN.set(domain);
            long startTime = request.getStartTime();
            long endTime = request.getEndTime();
            List<String> allAlarmUuids = new ArrayList<>(1);
            Map<String, Set<String>> setMap = new HashMap<>();
            formAlarmUuids(request, allAlarmUuids, setMap);

            // With no IDs to query, the job still stores a SUCCESS response with no alarm data, so
            // polling does not report FAIL.
            if (allAlarmUuids.size() > 0) {
                List<Integer> currentClearedCsns = getCurrentAlarmCsns(allAlarmUuids, startTime, endTime, CLEARED);
                LOGGER.warn("current cleared csns : {}", currentClearedCsns);
                // Cleared alarms come from both stores: current alarms by integer CSN and history
                // alarms by CSN plus occur time, and each kind is fetched in its own batches.
                List<AlarmCsnWithOccurUtc> historyClearedCsns = getHistoryAlarmCsns(allAlarmUuids, startTime, endTime, CLEARED);
                LOGGER.warn("history cleared csns : {}", JsonUtil.toJson(historyClearedCsns));

                List<Record> curAlarmRecords = queryCurrentAlarmResult(currentClearedCsns);
                LOGGER.warn("current cleared records count is : {}", curAlarmRecords.size());
                List<Record> historyAlarmRecords = queryHistoryAlarmResult(historyClearedCsns);
                LOGGER.warn("history cleared records count is : {}", historyAlarmRecords.size());
                List<Record> allAlarmRecords = new ArrayList<>(1);
                allAlarmRecords.addAll(curAlarmRecords);
                allAlarmRecords.addAll(historyAlarmRecords);

                long[] times = {startTime, endTime};
                // Location text is looked up for every resource set built by formAlarmUuids, over
                // the same window.
                Map<String, String> locationMap = alarmAssoResUtil.getAllLocation(setMap, times);
                LOGGER.warn("cleared alarm location info is {}", locationMap);

                // The expected record count is the sum of both CSN lists, e.g. 120 current plus 80
                // history; if the batches return only 190 records because of a timeout, the
                // response is ABNORMAL.
                NodeFlowAlarmResponse result = analyAlarmResult(allAlarmRecords, currentClearedCsns.size() + historyClearedCsns.size(),
                        locationMap);
                // The timestamp is refreshed before the result is stored, so the result stays
                // cached for a full minute after completion.
                CLEARED_TIME_MAP.put(jobId, System.currentTimeMillis());
                CLEARED_ALARM_MAP.put(jobId, result);
            } else {
                NodeFlowAlarmResponse emptyResult = new NodeFlowAlarmResponse();
                emptyResult.setStatus(NodeFlowAlarmResponse.StatusEnum.SUCCESS);
                CLEARED_TIME_MAP.put(jobId, System.currentTimeMillis());
                CLEARED_ALARM_MAP.put(jobId, emptyResult);
            }
        });
        LOGGER.info(FUTURE_INFO, future);
        Map<String, String> map = new HashedMap(1);
        map.put("jobid", jobId);
        return JsonUtil.toJson(map);
    }


    /**
     * Same flow as the cleared job, but it queries only current alarms with UNCLEARED status and
     * stores into the uncleared maps.
     */
    public String getUnclearedFlowAlarmId(NodeFlowAlarmRequest request) {
        String domain = request.getType().indexOf(PTN) != -1 ? PTN : NODEB_FLOW_CONFIG.get(DOMAIN);
        if (request.getType().indexOf(PTN) != -1) {
            request.setType(request.getType().replace("_ptn", ""));
        }
        String jobId = UUIDUtils.createUuid();
        UNCLEARED_TIME_MAP.put(jobId, System.currentTimeMillis());
        Future<?> future = unclearedAlarmExecutor.submit(() -> {
            REQUEST_DOMAIN.set(domain);
            long startTime = request.getStartTime();
            long endTime = request.getEndTime();
            List<String> allAlarmUuids = new ArrayList<>(1);
            Map<String, Set<String>> setMap = new HashMap<>();
            formAlarmUuids(request, allAlarmUuids, setMap);
            if (allAlarmUuids.size() > 0) {
                List<Integer> csns = getCurrentAlarmCsns(allAlarmUuids, startTime, endTime, UNCLEARED);
                LOGGER.warn("current uncleared csns : {}", csns);
                List<Record> records = queryCurrentAlarmResult(csns);
                LOGGER.warn("current uncleared records count is : {}", records.size());
                long[] times = {startTime, endTime};
                Map<String, String> locationMap = alarmAssoResUtil.getAllLocation(setMap, times);
                LOGGER.warn("uncleared alarm location info is {}", locationMap);

                NodeFlowAlarmResponse result = analyAlarmResult(records, csns.size(), locationMap);
                UNCLEARED_TIME_MAP.put(jobId, System.currentTimeMillis());
                UNCLEARED_ALARM_MAP.put(jobId, result);
            } else {
                NodeFlowAlarmResponse emptyResult = new NodeFlowAlarmResponse();
                emptyResult.setStatus(NodeFlowAlarmResponse.StatusEnum.SUCCESS);
                UNCLEARED_TIME_MAP.put(jobId, System.currentTimeMillis());
                UNCLEARED_ALARM_MAP.put(jobId, emptyResult);
            }
        });
        LOGGER.info(FUTURE_INFO, future);
        Map<String, String> map = new HashedMap(1);
        map.put("jobid", jobId);
        return JsonUtil.toJson(map);
    }


    /**
     * Fills allAlarmUuids with every ID whose alarms should be queried, and setMap with resource
     * code to ID set for the location lookup. With no domain both stay empty. In the ptn domain
     * flow and interface IDs come from the inventory call; otherwise they come from flow paths
     * queried in parallel slices.
     */
    private void formAlarmUuids(NodeFlowAlarmRequest request, List<String> allAlarmUuids, Map<String, Set<String>> setMap) {
        String domain = getRequestDomain();
        if (domain == null) {
            return;
        }
        long startTime = request.getStartTime();
        long endTime = request.getEndTime();

        List<String> flowIds = new ArrayList<>();
        List<String> infIds = new ArrayList<>();
        MultiFlowPathReq multiFlowPathReq = getMultiFlowPathReq(request);
        if (domain.equalsIgnoreCase(PTN)) {
            FlowInvResp rsp = restUtils.getFlowInvs(multiFlowPathReq);
            if (rsp != null) {
                flowIds = rsp.getFlowInvs().getFlowIds();
                infIds = rsp.getFlowInvs().getInterfaceIds();
            }
        } else {
            MultiFlowPathResp rsp = parallelQueryFlowPaths(multiFlowPathReq);
            flowIds = getFlowIds(rsp);
            infIds = alarmAssoResUtil.getInfIds(rsp);
        }
        // The fallbacks apply only when the lookup found no flows: an explicit flow ID is used
        // first, otherwise the flows related to the base station over the window.
        if (flowIds.size() == 0 && StringUtils.isNotEmpty(request.getFlowId())) {
            flowIds.add(request.getFlowId());
        } else if (flowIds.size() == 0 && StringUtils.isNotEmpty(request.getNodebId())) {
            flowIds.addAll(restUtils.getNodebRelatedFlowIds(startTime, endTime, request.getNodebId()));
        }
        allAlarmUuids.addAll(flowIds);
        allAlarmUuids.addAll(infIds);
        LOGGER.warn("flowIds: {}, ipInfIds: {}", flowIds, infIds);
        // In the ptn domain, queue-priority and laser resources linked to the interfaces are added
        // as well. Laser IDs also come from the FlexE-relation lookup and are de-duplicated before
        // use.
        if (domain.equalsIgnoreCase(PTN)) {
            List<String> qospriIds = alarmAssoResUtil.getResUuidsByIpInf(infIds, RES_TYPE_MAP.get(NAME_5022),
                    startTime, endTime);
            allAlarmUuids.addAll(qospriIds);
            LOGGER.warn("qospriIds: {}", qospriIds);
            List<String> laserIds = alarmAssoResUtil.getResUuidsByIpInf(infIds, RES_TYPE_MAP.get(NAME_5007),
                    startTime, endTime);
            laserIds.addAll(alarmAssoResUtil.getRelativeIdByFlexEth(infIds, "laserIdList"));
            laserIds = laserIds.stream().distinct().collect(Collectors.toList());
            allAlarmUuids.addAll(laserIds);
            LOGGER.warn("laserIds: {}", laserIds);

            // The same interface set is registered under two codes, so location lookup can resolve
            // alarms reported on either resource type.
            setMap.put(RES_TYPE_MAP.get(NAME_5021), new HashSet<>(infIds));
            setMap.put(RES_TYPE_MAP.get(NAME_5005), new HashSet<>(infIds));
            setMap.put(RES_TYPE_MAP.get(NAME_5022), new HashSet<>(qospriIds));
            setMap.put(RES_TYPE_MAP.get(NAME_5007), new HashSet<>(laserIds));
        } else {
            // In other domains, only the x-QoS resources linked to the interfaces are added
            // besides flows and interfaces.
            List<String> xQosIds = alarmAssoResUtil.getResUuidsByIpInf(infIds, RES_TYPE_MAP.get(NAME_2101),
                    startTime, endTime);
            LOGGER.warn("xQosIds: {}", xQosIds);
            allAlarmUuids.addAll(xQosIds);
            setMap.put(RES_TYPE_MAP.get(NAME_2080), new HashSet<>(infIds));
            setMap.put(RES_TYPE_MAP.get(NAME_1060), new HashSet<>(infIds));
            setMap.put(RES_TYPE_MAP.get(NAME_2101), new HashSet<>(xQosIds));
        }
    }

    /**
     * Fetches history alarm details in chunks of 72 CSNs on five threads, e.g. 150 CSNs give
     * [0,72), [72,144) and [144,150). Each chunk is a subList view, so the input list must not
     * change while tasks run. An empty input submits nothing and the wait loop ends after one
     * sleep.
     */
    private List<Record> queryHistoryAlarmResult(List<AlarmCsnWithOccurUtc> csns) {
        ExecutorService executor = Executors.newFixedThreadPool(N_THREAD_F);
        // Synchronized because several tasks append at the same time.
        List<Record> allAlarmRecords = Collections.synchronizedList(new ArrayList<>(1));
        int everyLen = HISTORY_ALARM_BATCH_SIZE;
        for (int i = 0; i < csns.size(); i += everyLen) {
            int startIndex = i;
            int endIndex = i + everyLen <= csns.size() ? i + everyLen : csns.size();
            List<AlarmCsnWithOccurUtc> subCsns = csns.subList(startIndex, endIndex);

            Future<?> future = executor.submit(() -> {
                List<Record> alarmDetail = restUtils.getHistoryAlarmDetail(subCsns);
                allAlarmRecords.addAll(alarmDetail);
            });
            LOGGER.info(FUTURE_INFO, future);
        }
        // Waits up to 60 seconds in 100 ms steps. Records from chunks unfinished by then are
        // missing, and that shows up as an ABNORMAL status in analyAlarmResult.
        executor.shutdown();
        boolean isCompleted = false;
        long start = System.currentTimeMillis();
        while (!isCompleted) {
            if (executor.isTerminated()) {
                isCompleted = true;
            }
            try {
                TimeUnit.MILLISECONDS.sleep(TIME_OUT);
            } catch (InterruptedException e) {
                LOGGER.error(TASK_SLEEP_FAILED);
            }
            if (System.currentTimeMillis() - start > MAX_TIME) {
                break;
            }
        }
        return allAlarmRecords;
    }

    /**
     * Same batching as the history fetch, with chunks of 200 on ten threads; the collected records
     * are copied into a plain list before returning.
     */
    private List<Record> queryCurrentAlarmResult(List<Integer> csns) {
        ExecutorService executor = Executors.newFixedThreadPool(N_THREAD_TEN);
        List<Record> allAlarmRecords = Collections.synchronizedList(new ArrayList<>(1));
        int everyLen = CURRENT_ALARM_BATCH_SIZE;
        for (int i = 0; i < csns.size(); i += everyLen) {
            int startIndex = i;
            int endIndex = i + everyLen <= csns.size() ? i + everyLen : csns.size();
            List<Integer> subCsns = csns.subList(startIndex, endIndex);

            Future<?> future = executor.submit(() -> {
                List<Record> alarmDetail = restUtils.getCurrentAlarmDetail(subCsns);
                allAlarmRecords.addAll(alarmDetail);
            });
            LOGGER.info(FUTURE_INFO, future);
        }
        executor.shutdown();
        boolean isCompleted = false;
        long start = System.currentTimeMillis();
        while (!isCompleted) {
            if (executor.isTerminated()) {
                isCompleted = true;
            }
            try {
                TimeUnit.MILLISECONDS.sleep(TIME_OUT);
            } catch (InterruptedException e) {
                LOGGER.error(TASK_SLEEP_FAILED);
            }
            if (System.currentTimeMillis() - start > MAX_TIME) {
                break;
            }
        }
        return new ArrayList<>(allAlarmRecords);
    }

    /**
     * Finds the reason entry whose reasonId matches, searching the list cached for that alarm ID.
     * With no list, or no match, it returns a reason with empty cause and repair text, and the
     * caller then writes placeholders.
     */
    private AlarmReason getAlarmReasonByKey(String alarmId, int reasonId) {
        if (ALM_REASON_MAP.get(alarmId) != null && ALM_REASON_MAP.get(alarmId).size() > 0) {
            List<AlarmReason> alarmReasons = ALM_REASON_MAP.get(alarmId);
            for (AlarmReason alarmReason : alarmReasons) {
                if (alarmReason.getReasonId() == reasonId) {
                    return alarmReason;
                }
            }
        } else {
            LOGGER.warn("{} alarmId {} reasonId is null", alarmId, alarmId);
        }
        AlarmReason alarmReason = new AlarmReason();
        alarmReason.setCauses("");
        alarmReason.setRepairAction("");
        return alarmReason;
    }

    /**
     * Builds one row per record in the column order of flowHeader set in analyAlarmResult; both
     * must change together. The flow name is the moi text before ",Indicator", e.g.
     * "f1,Indicator=x" gives "f1", and a moi without that marker is kept whole. extParams must
     * already be set, which fillAlarmRecord does; String.valueOf turns missing values into "null".
     */
    private List<List<String>> getNecessaryFlowColumn(List<Record> record) {
        List<List<String>> result = new ArrayList<>(1);
        Pattern pattern = Pattern.compile("(.*?),Indicator");
        for (Record rcd : record) {
            List<String> row = new ArrayList<>(1);
            row.add(String.valueOf(rcd.getCleared()));
            row.add(String.valueOf(rcd.getExtParams().get(ALARM_TIME_RANGE)));
            row.add(String.valueOf(rcd.getCount()));
            String moi = String.valueOf(rcd.getMoi());
            Matcher flowNameMatch = pattern.matcher(moi);
            if (flowNameMatch.find()) {
                moi = flowNameMatch.group(1);
            }
            row.add(moi);
            row.add(String.valueOf(rcd.getMeCategory()));
            row.add(String.valueOf(rcd.getExtParams().get(ABNORMAL_INDICATOR)));
            row.add(String.valueOf(rcd.getExtParams().get(ABNORMAL_RES)));
            row.add(String.valueOf(rcd.getFirstOccurUtc()));
            row.add(String.valueOf(rcd.getNativeMoDn()));
            row.add(String.valueOf(rcd.getSeverity()));
            row.add(String.valueOf(rcd.getLatestOccurUtc()));
            result.add(row);
        }
        return result;
    }

    /**
     * Builds description rows in the column order of detailHeader. Location is looked up by
     * abnormalRes + "_" + nativeMoDn.
     */
    private List<List<String>> getNecessaryDespColumn(List<Record> record, Map<String, String> locationMap) {
        List<List<String>> result = new ArrayList<>(1);
        for (Record rcd : record) {
            List<String> row = new ArrayList<>(1);
            row.add(String.valueOf(rcd.getCleared()));
            row.add(String.valueOf(rcd.getExtParams().get(ALARM_TIME_RANGE)));
            row.add(String.valueOf(locationMap.get(rcd.getExtParams().get(ABNORMAL_RES) + "_" + rcd.getNativeMoDn())));
            // Reasons are cached under a derived alarm ID, alarmId minus severity plus one, e.g.
            // alarmId 1005 with severity 3 gives 1003. A non-numeric alarmId makes parseLong
            // throw.
            long criticalAlarmID = Long.parseLong(rcd.getAlarmId()) - rcd.getSeverity() + 1;
            AlarmReason reason = getAlarmReasonByKey(String.valueOf(criticalAlarmID), rcd.getReasonId());
            // An empty or missing cause is replaced by "<critical id>_cause", and likewise
            // "_repair" for the advice, e.g. "1003_cause".
            if (reason.getCauses() != null && !reason.getCauses().equals("")) {
                row.add(reason.getCauses());
            } else {
                row.add(criticalAlarmID + "_cause");
            }
            if (reason.getRepairAction() != null && !reason.getRepairAction().equals("")) {
                row.add(reason.getRepairAction());
            } else {
                row.add(criticalAlarmID + "_repair");
            }
            row.add(String.valueOf(rcd.getExtParams().get(ABNORMAL_INDICATOR)));
            row.add(String.valueOf(rcd.getExtParams().get(ABNORMAL_RES)));
            row.add(String.valueOf(rcd.getFirstOccurUtc()));
            row.add(String.valueOf(rcd.getNativeMoDn()));
            row.add(String.valueOf(rcd.getSeverity()));
            row.add(String.valueOf(rcd.getLatestOccurUtc()));
            result.add(row);
        }
        return result;
    }

    /**
     * Orders the non-flow resource groups by their highest severity, largest first. E.g. groups A
     * with max 2 and B with max 4 give [B, A]. The sort is stable and then reversed, so ties come
     * out in reverse map order. Each group holds at least one record, so get() on the max always
     * has a value.
     */
    private List<String> sortAlarmCause(Map<String, List<Record>> alarmData) {
        List<Pair<String, Integer>> causeList = new ArrayList<>(1);
        for (Map.Entry<String, List<Record>> entry : alarmData.entrySet()) {
            if (!FLOW.equals(entry.getKey())) {
                int maxSeverity = entry.getValue().stream().map(Record::getSeverity).reduce(Math::max).get();
                Pair<String, Integer> pair = new Pair<>();
                pair.first(entry.getKey());
                pair.second(maxSeverity);
                causeList.add(pair);
            }
        }
        List<String> causes = causeList.stream()
                .sorted(Comparator.comparing(Pair::second))
                .map(Pair::first)
                .collect(Collectors.toList());
        Collections.reverse(causes);
        return causes;
    }

    /**
     * Merges alarm intervals after sorting by start; overlapping or touching intervals join. E.g.
     * (10,20), (15,30), (40,MAX) become (10,30) and (40,MAX), printed newest first as "40-,10-30",
     * with 40 returned as the latest start. The input must not be empty, since the final
     * reduce().get() would throw.
     */
    private Pair<Long, String> aggregateTimeRange(List<Pair<Long, Long>> timePairs) {
        List<Pair<Long, Long>> sortedTimePairs = timePairs.stream()
                .sorted(Comparator.comparing(Pair::first))
                .collect(Collectors.toList());
        Pair<Long, Long> beforePair = null;
        List<Pair<Long, Long>> outPairs = new ArrayList<>(1);
        for (Pair<Long, Long> pair : sortedTimePairs) {
            if (beforePair == null) {
                beforePair = new Pair<>(pair.first(), pair.second());
                continue;
            }
            // Extending with max keeps an interval fully inside the previous one, e.g. (12,18)
            // within (10,20), from shortening it.
            if (beforePair.second() >= pair.first()) {
                beforePair.second(Math.max(beforePair.second(), pair.second()));
            } else {
                outPairs.add(beforePair);
                beforePair = pair;
            }
        }
        if (beforePair != null) {
            outPairs.add(beforePair);
        } else {
            LOGGER.warn("there is no time range to add the set");
        }
        List<Pair<Long, Long>> outSortedPairs = outPairs.stream()
                .sorted(Comparator.comparing(Pair::first))
                .collect(Collectors.toList());
        Collections.reverse(outSortedPairs);
        String str = outSortedPairs.stream().map(pair -> {
            String endTimeStr = pair.second() == MAX_TIMESTAMP ? "" : pair.second() + "";
            return pair.first() + "-" + endTimeStr;
        }).reduce((a, b) -> a + "," + b).get();
        // The first pair after the reverse has the latest start, and that start becomes the
        // record's latestOccurUtc.
        Long latestOccurTime = outSortedPairs.isEmpty() ? MAX_TIMESTAMP : outSortedPairs.get(0).first();
        return new Pair<>(latestOccurTime, str);
    }

    /**
     * Folds all records of one resource and indicator into the first record of the list, changing
     * that record. With two or more records it takes the max severity, the summed count, the
     * earliest first occurrence, the merged time ranges and the latest interval start. A single
     * record gets "first-clear", or "first-" when uncleared, and its first occurrence as latest.
     * An empty list returns null.
     */
    private Record agrregateRecordByTime(List<Record> records) {
        Record outRecord = null;
        if (records.size() >= TWO_SIZE) {
            int maxSeverity = records.stream().map(Record::getSeverity).reduce((a, b) -> Math.max(a, b)).get();
            List<Pair<Long, Long>> timeRangePairs = records.stream()
                    .map(rcd -> {
                        // A cleared value of 0 marks an uncleared alarm, whose interval stays open
                        // through the sentinel end.
                        long clearUtc = rcd.getCleared() == 0 ? MAX_TIMESTAMP : rcd.getClearUtc();
                        return new Pair<>(rcd.getFirstOccurUtc(), clearUtc);
                    }).collect(Collectors.toList());
            Pair<Long, String> aggTimePair = aggregateTimeRange(timeRangePairs);
            String alarmTimeRange = aggTimePair.second();
            int alarmCount = records.stream().map(Record::getCount).reduce((a, b) -> a + b).get();
            Record tmpRecord = records.get(0);
            if (tmpRecord.getExtParams() == null) {
                Map<String, String> map = new HashMap<>(1);
                map.put(ALARM_TIME_RANGE, alarmTimeRange);
                tmpRecord.setExtParams(map);
            } else {
                tmpRecord.getExtParams().put(ALARM_TIME_RANGE, alarmTimeRange);
            }
            long alarmOccrTime = records.stream().map(Record::getFirstOccurUtc).reduce((a, b) -> Math.min(a, b)).get();
            tmpRecord.setSeverity(maxSeverity);
            tmpRecord.setCount(alarmCount);
            tmpRecord.setFirstOccurUtc(alarmOccrTime);
            Long latestAlarmTime = aggTimePair.first();
            tmpRecord.setLatestOccurUtc(latestAlarmTime);
            outRecord = tmpRecord;
        } else if (records.size() == 1) {
            Record tmpRecord = records.get(0);
            String endTimeStr = String.valueOf(tmpRecord.getClearUtc());
            if (tmpRecord.getCleared() == 0) {
                endTimeStr = "";
            }
            String alarmTimeRange = tmpRecord.getFirstOccurUtc() + "-" + endTimeStr;
            if (tmpRecord.getExtParams() == null) {
                Map<String, String> map = new HashMap<>(1);
                map.put(ALARM_TIME_RANGE, alarmTimeRange);
                tmpRecord.setExtParams(map);
            } else {
                tmpRecord.getExtParams().put(ALARM_TIME_RANGE, alarmTimeRange);
            }
            tmpRecord.setLatestOccurUtc(tmpRecord.getFirstOccurUtc());
            outRecord = tmpRecord;
        } else {
            LOGGER.warn("aggregation records is empty!");
        }
        return outRecord;
    }

    /**
     * For each group, records are sub-grouped by nativeMoDn and then by indicator (meType), and
     * each subgroup becomes one aggregated record. Rows are sorted by latest occurrence, then
     * severity, and reversed, so the newest come first and, at equal time, the higher severity
     * first. The flow group gets flow columns; the others get description columns with locations.
     */
    private Map<String, List<List<String>>> sortAlarmRecord(Map<String, List<Record>> alarmData, Map<String, String> locationMap) {
        Map<String, List<List<String>>> outMap = new HashMap<>(1);
        for (Map.Entry<String, List<Record>> entry : alarmData.entrySet()) {
            Map<String, Map<String, List<Record>>> groupRecords = entry.getValue()
                    .stream()
                    .collect(Collectors.groupingBy(Record::getNativeMoDn, Collectors.groupingBy(Record::getMeType)));
            List<Record> flowRecords = new ArrayList<>(1);
            for (Map.Entry<String, Map<String, List<Record>>> groudRecord : groupRecords.entrySet()) {
                for (Map.Entry<String, List<Record>> groupRecord1 : groudRecord.getValue().entrySet()) {
                    List<Record> records = groupRecord1.getValue();
                    Record tmpRcd = agrregateRecordByTime(records);
                    flowRecords.add(tmpRcd);
                }
            }
            List<Record> sortedRcd = flowRecords
                    .stream()
                    .sorted(Comparator.comparing(Record::getLatestOccurUtc).thenComparing(Record::getSeverity))
                    .collect(Collectors.toList());
            Collections.reverse(sortedRcd);
            if (FLOW.equals(entry.getKey())) {
                outMap.put(entry.getKey(), getNecessaryFlowColumn(sortedRcd));
            } else {
                String key = entry.getKey();
                outMap.put(key, getNecessaryDespColumn(sortedRcd, locationMap));
            }
        }
        return outMap;
    }

    /**
     * Appends the record to the list for key, creating the list on first use.
     */
    private void fillRes2AlarmMap(Map<String, List<Record>> alarmData, Record record, String key) {
        if (alarmData.keySet().contains(key)) {
            alarmData.get(key).add(record);
        } else {
            List<Record> arr = new ArrayList<>(1);
            arr.add(record);
            alarmData.put(key, arr);
        }
    }

    /**
     * Reads "indicator=..." and "typeid=..." from userData. E.g. "typeid=SctpFlow;indicator=delay"
     * sets meCategory "SctpFlow" and meType "delay". Both must be present for either to be set.
     * The extParams entries are always written, with empty strings when parsing failed.
     */
    private void fillAlarmRecord(Record record, Pattern indPat, Pattern typePat) {
        String indicator = "";
        String resourceType = "";
        String userData = record.getUserData();
        Matcher indM = indPat.matcher(userData);
        Matcher typeM = typePat.matcher(userData);
        if (indM.find() && typeM.find()) {
            indicator = indM.group(1);
            resourceType = typeM.group(1);
            record.setMeCategory(resourceType);
            record.setMeType(indicator);
        }
        if (record.getExtParams() == null) {
            Map<String, String> map = new HashMap<>(1);
            map.put(ABNORMAL_INDICATOR, indicator);
            map.put(ABNORMAL_RES, resourceType);
            record.setExtParams(map);
        } else {
            record.getExtParams().put(ABNORMAL_INDICATOR, indicator);
            record.getExtParams().put(ABNORMAL_RES, resourceType);
        }
    }

    /**
     * Sorts records into groups. SCTP and GTP flows (case-insensitive) go under "flow", and
     * "ifitflow" records are dropped. Any other record goes under a resource code when a
     * configured resource's code equals its typeid and that resource's indicator list contains its
     * indicator. Records that match nothing are dropped. Every configured resource name must be a
     * key of RES_TYPE_MAP, or resType is null and equals throws.
     */
    private Map<String, List<Record>> anlyAlarmResult(List<Record> records, Map<String, List<String>> resourceMap) {
        Pattern indPat = Pattern.compile("indicator=([\\w_]*)");
        Pattern typePat = Pattern.compile("typeid=([\\w_]*)");
        Map<String, List<Record>> alarmData = new HashMap<>(1);
        LOGGER.warn("begin to deal every rcd!");
        for (Record record : records) {
            fillAlarmRecord(record, indPat, typePat);
            String resourceType = record.getMeCategory();
            String indicator = record.getMeType();
            if (record.getMeCategory().toLowerCase(Locale.ENGLISH).equals(SCTPFLOW_LOWER)
                    || record.getMeCategory().toLowerCase(Locale.ENGLISH).equals(GTPFLOW_LOWER)) {
                fillRes2AlarmMap(alarmData, record, FLOW);
            } else if (record.getMeCategory().toLowerCase(Locale.ENGLISH).equals("ifitflow")) {
                LOGGER.warn("code is null!");
            } else {
                LOGGER.warn("{} alarm record userData is {}", record.getCsn(), record.getUserData());
                for (Map.Entry<String, List<String>> entry : resourceMap.entrySet()) {
                    String resType = RES_TYPE_MAP.get(entry.getKey());
                    if (resType.equals(resourceType) && entry.getValue().contains(indicator)) {
                        fillRes2AlarmMap(alarmData, record, resType);
                    }
                }
            }
        }
        return alarmData;
    }

    /**
     * Builds the job response. Status is SUCCESS only when the fetched record count equals the CSN
     * count. The domain's resource list, e.g. "IP_INTERFACE,X_QOS", expands into name to indicator
     * list, each taken from the configuration key of the same name. The records are then grouped,
     * turned into rows and ordered by cause.
     */
    private NodeFlowAlarmResponse analyAlarmResult(List<Record> records, long csnCount, Map<String, String> locationMap) {
        NodeFlowAlarmResponse nodeFlowAlarmResponse = new NodeFlowAlarmResponse();
        if (records.size() == csnCount) {
            nodeFlowAlarmResponse.setStatus(NodeFlowAlarmResponse.StatusEnum.SUCCESS);
        } else {
            nodeFlowAlarmResponse.setStatus(NodeFlowAlarmResponse.StatusEnum.ABNORMAL);
        }
        String resource = getRequestDomain().equalsIgnoreCase(PTN) ? "PTN_RESOURCE" : "IPRAN_RESOURCE";
        List<String> resourceList = Arrays.asList(NODEB_FLOW_CONFIG.get(resource).split(","));
        Map<String, List<String>> resourceMap = new HashMap<>();
        resourceList.forEach((resourceName) -> {
            LOGGER.warn("resourceMap, {}, {}", resourceName, NODEB_FLOW_CONFIG.get(resourceName));
            resourceMap.put(resourceName, Arrays.asList(NODEB_FLOW_CONFIG.get(resourceName).split(",")));
        });
        Map<String, List<Record>> alarmData = anlyAlarmResult(records, resourceMap);
        nodeFlowAlarmResponse.setAlarm(sortAlarmRecord(alarmData, locationMap));
        nodeFlowAlarmResponse.setCause(sortAlarmCause(alarmData));
        // Both header lists must stay in the column order used by getNecessaryFlowColumn and
        // getNecessaryDespColumn.
        nodeFlowAlarmResponse.setFlowHeader(Arrays.asList("cleared", ALARM_TIME_RANGE, "count", "flowName", "flowType", ABNORMAL_INDICATOR, ABNORMAL_RES, "firstOccurUtc",
                "res_ins_id", "severity", "latestOccurUtc"));
        nodeFlowAlarmResponse.setDetailHeader(Arrays.asList("cleared", ALARM_TIME_RANGE, "alarmLocation", "alarmCause", "repairAdvice", ABNORMAL_INDICATOR, ABNORMAL_RES,
                "firstOccurUtc", "res_ins_id", "severity", "latestOccurUtc"));
        return nodeFlowAlarmResponse;
    }

    /**
     * Base alarm query: nativeMoDn in the given IDs AND alarmId in the domain's configured ID
     * list, against the "current" or "history" store. The filter list is a mutable ArrayList,
     * because both CSN queries append to it.
     */
    private AlarmQueryParam getCommonAlarmQueryParam(List<String> allAlarmUuids, String type) {
        AlarmQueryParam alarmQueryParam = new AlarmQueryParam();
        alarmQueryParam.setDataType(type);
        QueryContext queryContext = new QueryContext();
        queryContext.setExpression("and");

        QFilterElement uuidsFilter = new QFilterElement();
        uuidsFilter.setName("uuidsFilter");
        uuidsFilter.setField("nativeMoDn");
        uuidsFilter.setOperator("in");
        uuidsFilter.setValues(allAlarmUuids);

        QFilterElement alarmIdsFilter = new QFilterElement();
        alarmIdsFilter.setName("alarmIdsFilter");
        alarmIdsFilter.setField("alarmId");
        alarmIdsFilter.setOperator("in");
        String alarmIds = getRequestDomain().equalsIgnoreCase(PTN) ? "PTN_ALARMIDS" : "IPRAN_ALARMIDS";
        alarmIdsFilter.setValues(Arrays.asList(NODEB_FLOW_CONFIG.get(alarmIds).split(",")));
        List<QFilterElement> qFilters = new ArrayList<>(1);
        qFilters.add(uuidsFilter);
        qFilters.add(alarmIdsFilter);

        queryContext.setFilters(qFilters);
        alarmQueryParam.setQuery(queryContext);
        return alarmQueryParam;
    }

    /**
     * De-duplicates flow IDs across all paths and slices through a set, so the order of the result
     * is not defined.
     */
    private List<String> getFlowIds(MultiFlowPathResp rsp) {
        Set<String> flowIds = new HashSet<>(1);
        if (rsp != null && rsp.getFlowPaths() != null) {
            rsp.getFlowPaths().forEach(elem -> flowIds.add(elem.getFlowId()));
        } else {
            LOGGER.warn("flow path is null!");
        }
        return new ArrayList<>(flowIds);
    }

    /**
     * Turns the request type into a flow-path filter. E.g. "sctpflow" with flow ID "f1" gives
     * q(SctpFlow.id=="f1"), and "basestation" filters on the base station name. An unknown type
     * only logs a warning, leaving the filter "q()" and no measurable or resource type.
     */
    private MultiFlowPathReq getMultiFlowPathReq(NodeFlowAlarmRequest request) {
        MultiFlowPathReq multiFlowPathReq = new MultiFlowPathReq();
        multiFlowPathReq.setSolution("MobileCarrier");
        multiFlowPathReq.setApp("5GIDN");
        multiFlowPathReq.setStartTime(request.getStartTime());
        multiFlowPathReq.setEndTime(request.getEndTime());
        String filter = "";
        if (SCTPFLOW_LOWER.equals(request.getType().toLowerCase(Locale.ENGLISH))) {
            filter = "SctpFlow.id==\"" + request.getFlowId() + "\"";
            multiFlowPathReq.setMeasurableType(FLOW_ORI);
            multiFlowPathReq.setResourceType("SctpFlow");
        } else if (GTPFLOW_LOWER.equals(request.getType().toLowerCase(Locale.ENGLISH))) {
            filter = "GtpFlow.id==\"" + request.getFlowId() + "\"";
            multiFlowPathReq.setMeasurableType(FLOW_ORI);
            multiFlowPathReq.setResourceType("GtpFlow");
        } else if ("basestation".equals(request.getType().toLowerCase(Locale.ENGLISH))) {
            filter = "BaseStation.name==\"" + request.getNodebId() + "\"";
            multiFlowPathReq.setMeasurableType("Node");
            multiFlowPathReq.setResourceType("BaseStation");
        } else {
            LOGGER.warn("type must be flow or nodeb when requesting the nodeb flow info!");
        }
        multiFlowPathReq.setFilter("q(" + filter + ")");
        return multiFlowPathReq;
    }

    /**
     * Splits the window into slices one sixth of its length and queries each on six threads. A
     * range of 100 gives width 16 and seven slices, the last being [96,100]. A range under 6 ms
     * uses the three-hour width, clamped to the end, as one slice. An end not after the start
     * submits nothing and returns an empty response.
     */
    private MultiFlowPathResp parallelQueryFlowPaths(MultiFlowPathReq multiFlowPathReq) {
        ExecutorService executor = Executors.newFixedThreadPool(N_THREAD_T);
        List<MultiFlowPathResp> allFlowPaths = Collections.synchronizedList(new ArrayList<>(1));
        long startTime = multiFlowPathReq.getStartTime();
        long endTime = multiFlowPathReq.getEndTime();
        long intervalTimeMs = (endTime - startTime) / N_THREAD_T > 0 ? (endTime - startTime) / N_THREAD_T : TIME_FOR_E;
        long tmpStartTime = startTime;

        while (tmpStartTime < endTime) {
            // Lambdas capture only effectively final locals, so the slice start is copied before
            // the loop variable advances.
            long constStartTime = tmpStartTime;
            long tmpEndTime = tmpStartTime + intervalTimeMs <= endTime ? tmpStartTime + intervalTimeMs : endTime;
            String solution = multiFlowPathReq.getSolution();
            String app = multiFlowPathReq.getApp();
            String measurableType = multiFlowPathReq.getMeasurableType();
            String resourceType = multiFlowPathReq.getResourceType();
            String filter = multiFlowPathReq.getFilter();
            // Each task builds its own request copy, because the slice times differ and the shared
            // request object must not be changed by concurrent tasks.
            Future<?> future = executor.submit(() -> {
                MultiFlowPathReq tmpFlowPathReq1 = new MultiFlowPathReq();
                tmpFlowPathReq1.setStartTime(constStartTime);
                tmpFlowPathReq1.setEndTime(tmpEndTime);
                tmpFlowPathReq1.setSolution(solution);
                tmpFlowPathReq1.setApp(app);
                tmpFlowPathReq1.setMeasurableType(measurableType);
                tmpFlowPathReq1.setResourceType(resourceType);
                tmpFlowPathReq1.setFilter(filter);
                MultiFlowPathResp rsp = restUtils.getFlowPaths(tmpFlowPathReq1);
                allFlowPaths.add(rsp);
            });
            LOGGER.info(FUTURE_INFO, future);
            tmpStartTime += intervalTimeMs;
        }
        executor.shutdown();
        boolean isCompleted = false;
        long start = System.currentTimeMillis();
        while (!isCompleted) {
            if (executor.isTerminated()) {
                isCompleted = true;
            }
            try {
                TimeUnit.MILLISECONDS.sleep(TIME_OUT);
            } catch (InterruptedException e) {
                LOGGER.error(TASK_SLEEP_FAILED);
            }
            if (System.currentTimeMillis() - start > MAX_TIME) {
                break;
            }
        }
        return buildResult(allFlowPaths);
    }

    /**
     * Concatenates flow paths from all slice responses, skipping null responses and null path
     * lists. Duplicates across slices are kept here and removed later by getFlowIds.
     */
    private MultiFlowPathResp buildResult(List<MultiFlowPathResp> allFlowPaths) {
        MultiFlowPathResp multiFlowPathResp = new MultiFlowPathResp();
        multiFlowPathResp.setFlowPaths(new ArrayList<>(1));
        allFlowPaths.stream().forEach(e -> {
            Object status = e != null ? e.getStatus() : null;
            LOGGER.warn("the query flow paths status is {}", status);
            if (e != null && e.getFlowPaths() != null) {
                multiFlowPathResp.getFlowPaths().addAll(e.getFlowPaths());
            }
        });
        return multiFlowPathResp;
    }

    /**
     * Synchronous performance query. Each result time becomes one PerformanceData entry holding
     * its rows; a result without rows gets an entry with no data list. Thresholds use the same
     * "new" check as getModelReq to choose the model.
     */
    public AlarmPerformanceResponse getAlarmDatasByOlap(AlarmPerformanceRequest request) {
        List<PerformanceData> performanceDatas = new ArrayList<>(1);
        Request req = getModelReq(request);
        Response rsp = restUtils.getNewModelDatasByOlap(req);
        if (rsp != null && rsp.getResultSet().size() > 0) {
            List<Result> resultSet = rsp.getResultSet();
            resultSet.forEach(result -> {
                List<DataRow> dataRows = new ArrayList<>(1);
                PerformanceData performanceData = new PerformanceData();
                performanceData.setTimestamp(result.getTime());
                if (result.getRows() != null) {
                    result.getRows().forEach(row -> {
                        DataRow dataRow = new DataRow();
                        dataRow.setData(row.getData());
                        dataRow.setResId(row.getResId());
                        dataRow.setId(row.getId());
                        dataRows.add(dataRow);
                    });
                    performanceData.setData(dataRows);
                }
                performanceDatas.add(performanceData);
            });
        }
        AlarmPerformanceResponse alarmPerformanceResponse = new AlarmPerformanceResponse();
        alarmPerformanceResponse.setPerformance(performanceDatas);
        boolean isNew = request.getType().toLowerCase(Locale.ENGLISH).equals("new");
        alarmPerformanceResponse.setThreshold(alarmAssoResUtil.getThreshold(request.getResourceType(),
                new ArrayList(request.getIndicator()), isNew));
        return alarmPerformanceResponse;
    }

    /**
     * Polling read for job results, where clearStatus must be exactly "cleared" or "uncleared". A
     * job ID not in the map, whether still running, evicted or unknown, gives FAIL, so callers
     * cannot tell a pending job from an expired one.
     */
    public NodeFlowAlarmResponse getNodebFlowAlarm(String clearStatus, String jobId) {
        if (clearStatus.equals(CLEARMSG)) {
            if (CLEARED_ALARM_MAP.keySet().contains(jobId)) {
                return CLEARED_ALARM_MAP.get(jobId);
            }
            NodeFlowAlarmResponse nodeFlowAlarmResponse = new NodeFlowAlarmResponse();
            nodeFlowAlarmResponse.setStatus(NodeFlowAlarmResponse.StatusEnum.FAIL);
            return nodeFlowAlarmResponse;
        } else if ("uncleared".equals(clearStatus)) {
            if (UNCLEARED_ALARM_MAP.keySet().contains(jobId)) {
                return UNCLEARED_ALARM_MAP.get(jobId);
            }
            NodeFlowAlarmResponse nodeFlowAlarmResponse = new NodeFlowAlarmResponse();
            nodeFlowAlarmResponse.setStatus(NodeFlowAlarmResponse.StatusEnum.FAIL);
            return nodeFlowAlarmResponse;
        }
        NodeFlowAlarmResponse nodeFlowAlarmResponse = new NodeFlowAlarmResponse();
        nodeFlowAlarmResponse.setStatus(NodeFlowAlarmResponse.StatusEnum.FAIL);
        LOGGER.warn("the {} must be cleared or uncleared!", clearStatus);
        return nodeFlowAlarmResponse;
    }

    /**
     * Builds the OLAP request. "new" uses the new model table with an "id" column; anything else
     * uses the old table with "res_ins_id". Indicators become "r<resType>_i<indicator>", e.g.
     * resource "A" and indicator "7" give "rA_i7". The single expression's id must equal the
     * condition's criteria ("200") for the filter to refer to it. The value is written as ('x')
     * for resInsId x.
     */
    private Request getModelReq(AlarmPerformanceRequest request) {
        Request req = new Request();
        String resType = request.getResourceType();
        String type = request.getType();
        String idStr = "";
        if (type.toLowerCase(Locale.ENGLISH).equals("new")) {
            idStr = "id";
            req.setNewModel(true);
            type = TINYF_OUT_5G_TYPE_TEMPLATE.replace(":resType", resType).replace(":period",
                    Integer.toString(request.getPeriod()));
        } else {
            idStr = "res_ins_id";
            req.setNewModel(false);
            type = LJ_RES_TEMPLATE.replace(":resType", resType).replace(":period",
                    Integer.toString(request.getPeriod()));
        }

        req.setType(type);
        req.setStartTime(request.getStartTime());
        req.setEndTime(request.getEndTime());
        List<String> indicators = request.getIndicator().stream().map(a -> "r" + request.getResourceType() + "_i" + a)
                .collect(Collectors.toList());
        req.setIndicators(indicators);
        req.setPeriod(request.getPeriod());

        Expression expression = new Expression();
        expression.setId("200");
        expression.setName(idStr);
        expression.setOperator("in");
        expression.setValue(String.format("('%s')", request.getResInsId()));

        List<Expression> expressions = new ArrayList<>(1);
        expressions.add(expression);
        Condition invCon = new Condition();
        invCon.setCriteria("200");
        invCon.setCondList(expressions);
        Filter invFilter = new Filter();

        invFilter.setInvFilter(invCon);
        req.setFilter(invFilter);

        return req;
    }

    /**
     * Reloads the static configuration from the classpath file. The map is cleared first, so a
     * concurrent reader can briefly miss keys during a reload. The "ipran" default domain is set
     * before loading; the file may override it only by listing a DOMAIN key, and DOMAIN is not in
     * KEY_INFO. An IOException is logged and leaves only the keys loaded so far.
     */
    public void nodebFlowAlarmConfig() {
        NODEB_FLOW_CONFIG.clear();
        NODEB_FLOW_CONFIG.put(DOMAIN, "ipran");
        Properties props = new Properties();
        try (InputStream in = NodebFlowProcess.class.getResourceAsStream("/nodebflowalarm-config.properties")) {
            props.load(in);
            for (String key : KEY_INFO) {
                NODEB_FLOW_CONFIG.put(key, props.getProperty(key).trim());
            }
        } catch (IOException ex) {
            LOGGER.error("read nodeb flow alarm config error!");
        }
    }
}
