/*
 * Fetches delay, jitter and packet-loss figures for a path from a source device to a target, using
 * TWAMP or ICMP jitter tests. getIndicator validates the query and picks a protocol branch. Each
 * branch tries lookups in turn: a test matched by target IP and addresses, then one matched by
 * target device ID, then for TWAMP a test toward a probe linked to the target, or for ICMP jitter
 * a new on-demand test. Found tests go through getResult, which reads indicator rows over a
 * two-hour window. On-demand results arrive through addResult into a per-type map that
 * waitTestResult polls, so ini must run before either.
 */
package com.syberel.app.topo.indicator;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.common.TestResult;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.SQMCastUtils;
import com.huawei.sqm.util.SqmInvUtils;
import com.syberel.app.ipran.util.PathParamUtil;
import com.syberel.app.topo.vo.Indicator;
import com.syberel.app.topo.vo.PathParamVo;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * <p>
 * 功能描述 时延抖动丢包指标获取类
 */
public class IndicatorFetcher {

    /**
     * Default number of one-second polls in waitTestResult, so an on-demand test gets about a
     * minute to report.
     */
    public static final int DEFAULT_RESULT_TIMEOUT = 60;
    private static final Logger LOGGER = LoggerFactory.getLogger(IndicatorFetcher.class);

    /**
     * Width of the indicator query window in milliseconds: 2 * 3600 * 1000 = 7,200,000.
     */
    private static final long TWOHOUR = 2 * 3600 * 1000L;

    private static final Map<EnumTestType, Integer> RESTYPEMAP = new ConcurrentHashMap<>();

    /**
     * Row fields that exactMatchTest compares against the query, but only when the query map
     * contains that key.
     */
    private static final List<String> EXACT_MATCH_PARAM = new ArrayList<>(
        Arrays.asList("sourceAddress", "targetAddress"));

    private static final Map<EnumTestType, String> RESFIELDSMAP = new HashMap<>();

    private static final String SRC_DEVICE_ID = "srcDeviceId";

    private static final int PAGE_NUM = 200;

    private static final int TWAMP_TEST = 3020;

    private static final int ICMP_JITTER_TEST = 3030;

    public static final int INDICATOR_10001 = 10001;

    public static final int INDICATOR_10002 = 10002;

    public static final int INDICATOR_10003 = 10003;

    private static final int INDICATOR_10004 = 10004;

    static {
        RESTYPEMAP.put(EnumTestType.TWAMP, TWAMP_TEST);
        RESTYPEMAP.put(EnumTestType.ICMPJITTER, ICMP_JITTER_TEST);
        RESFIELDSMAP.put(EnumTestType.TWAMP, "r3020_i10044,r3020_i10002,r3020_i10003,r3020_i10001");
        RESFIELDSMAP.put(EnumTestType.ICMPJITTER, "r3030_i10044,time_id,r3030_i10001,r3030_i10002,r3030_i10004");
    }

    /**
     * Holds on-demand results keyed by test id, one inner map per test type; addResult writes into
     * it and waitTestResult reads and removes from it.
     */
    private final Map<EnumTestType, ConcurrentHashMap<Long, TestResult>> resultMap = new ConcurrentHashMap<>();

    /**
     * How many one-second polls waitTestResult makes before it gives up.
     */
    private int waitOneResultTimeOut = DEFAULT_RESULT_TIMEOUT;

    /**
     * Extra test settings copied into every on-demand ping test; stays null until setPingTestExt
     * is called.
     */
    private Map<String, String> pingTestExt;

    /**
     * Looks up the inventory row whose uuid matches and returns its dsrcResID, or null when no row
     * matches; when several rows match, only the first is used.
     */
    private static String getDsrcResIDByUUID(String uuid, String resType) {
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put("uuid", Arrays.asList(uuid));
        List<Map<String, Object>> data = SqmInvUtils.getGPInvForSQM(resType, "dsrcResID", qryParas);
        if (data.isEmpty()) {
            return null;
        }
        return (String) data.get(0).get("dsrcResID");
    }

    /**
     * 功能描述 初始化
     */
    public void ini() {
        // Only TWAMP and ICMPJITTER get a map, so addResult and waitTestResult work only for these
        // two types, and only after this call.
        resultMap.put(EnumTestType.TWAMP, new ConcurrentHashMap<>());
        resultMap.put(EnumTestType.ICMPJITTER, new ConcurrentHashMap<>());
    }

    /**
     * 功能描述 获取指标数据
     *
     * @param vo 指标查询参数
     * @return 时延抖动丢包率和
     */
    public Indicator getIndicator(final PathParamVo vo) {
        // A query that fails validation is logged and answered with null, so callers cannot tell
        // it apart from a path that has no data.
        try {
            PathParamUtil.validate(vo);
        } catch (SqmException e) {
            LOGGER.error("getIndicator validate error", e);
            return null;
        }

        final EnumTestType testProtocol = vo.getTestType();
        if (EnumTestType.TWAMP == testProtocol) {
            return getTwampResult(vo);
        } else if (EnumTestType.ICMPJITTER == testProtocol) {
            return getPingResult(vo);
        }
        // Test types other than TWAMP and ICMPJITTER have no branch and get null.
        return null;
    }

    private Indicator getTwampResult(PathParamVo vo) {
        Indicator indicator = null;
        if (vo.getTargetDevIp() != null) {
            // For a NODEB target, the target IP replaces the device id on the caller's own vo, so
            // later lookups and the caller see the IP as the target id.
            if (EnumTargetDeviceType.NODEB.equals(vo.getTargetDevType())) {
                vo.setTargetDevId(vo.getTargetDevIp());
            }
            indicator = getContinualResultByTargetIP(vo, EnumTestType.TWAMP);
            if (indicator == null) {
                LOGGER.error("sourceAddress: {}  , targetAddress: {}", vo.getSourceAddress(), vo.getTargetDevIp());
                // Second try: drops the address matching and looks up tests by source and target
                // device id only.
                indicator = getTestResultByTargetId(vo, EnumTestType.TWAMP);
            }
            if (indicator == null) {
                LOGGER
                    .error("sourceAddress:{} , targetAddress:{}", vo.getSourceAddress(),
                        vo.getTargetDevIp());
                // Last try: looks for a test aimed at a probe linked to the target device instead
                // of the device itself.
                indicator = getTestResult2Probe(vo, EnumTestType.TWAMP);
            }
        } else {
            // With no target IP there is nothing to match by address, so only the device-id lookup
            // is tried.
            indicator = getTestResultByTargetId(vo, EnumTestType.TWAMP);
            if (indicator != null) {
                LOGGER.warn("getL3Indicator get getTwampTestResult2L2Ptn Result {}", JsonUtil.toJson(indicator));
            } else {
                return null;
            }
        }
        return indicator;
    }

    /**
     * Finds an ExternalProbe linked to the target device and reads the indicators of a test from
     * the source device to that probe. First it walks links where the target is the A end; if none
     * of their Z ends resolves to a probe, it walks links where the target is the Z end. The first
     * link whose far end resolves to a probe wins.
     */
    private Indicator getTestResult2Probe(PathParamVo vo, EnumTestType testType) {
        LOGGER.warn("getTestResult to probe connected to  dev {}", vo.getTargetDevId());
        String directProbeId = null;
        Map<String, Object> qryParas = new HashMap<>(5);
        qryParas.put("aEndDeviceID", Arrays.asList(vo.getTargetDevId()));
        List<Map<String, Object>> datas = CommonInvUtils.getGPInv("IGPLink", "zEndDeviceID", qryParas);
        for (Map<String, Object> data : datas) {
            final String probeUuid = data.get("zEndDeviceID").toString();
            directProbeId = getDsrcResIDByUUID(probeUuid, "ExternalProbe");
            if (null != directProbeId) {
                break;
            }
        }
        // Reached only when no link in the first direction led to a probe.
        if (directProbeId == null) {
            qryParas.clear();
            qryParas.put("zEndDeviceID", Arrays.asList(vo.getTargetDevId()));
            datas = CommonInvUtils.getGPInv("IGPLink", "aEndDeviceID,", qryParas);
            for (Map<String, Object> data : datas) {
                final String probeUuid = data.get("aEndDeviceID").toString();
                directProbeId = getDsrcResIDByUUID(probeUuid, "ExternalProbe");
                if (null != directProbeId) {
                    break;
                }
            }
        }

        // Without a linked probe there is no test to query, so the TWAMP chain ends with null.
        if (null == directProbeId) {
            LOGGER.error("no probe connect to this dev {}", vo.getTargetDevId());
            return null;
        }
        final Map<String, String> qryMap = new HashMap<>(10);
        qryMap.put(SRC_DEVICE_ID, vo.getSrcDevId());
        qryMap.put("targetDeviceId", directProbeId);
        return getResult(testType, qryMap, vo.getTime());
    }

    private Indicator getPingResult(PathParamVo vo) {
        // Only NEU200 sources are handled here; any other source type returns null before any
        // lookup.
        if (!(vo.getSrcDeviceType() == EnumProbeClass.NEU200)) {
            return null;
        }
        Indicator indicator = null;
        if (vo.getTargetDevIp() != null) {
            indicator = getContinualResultByTargetIP(vo, EnumTestType.ICMPJITTER);
            if (indicator == null) {
                LOGGER.error("sourceAddress:{} , targetAddress:{}", vo.getSourceAddress(), vo.getTargetDevIp());
                indicator = getTestResultByTargetId(vo, EnumTestType.ICMPJITTER);
            }
            if (indicator != null) {
                return indicator;
            }
            // A non-zero time asks for a past moment, and a new test is only started when time is
            // 0; getTestResult reads 0 as the current time.
            if (vo.getTime() != 0) {
                return null;
            }
            // Starts an on-demand ICMP jitter test from the source to the target IP, then blocks
            // for up to waitOneResultTimeOut seconds waiting for its result.
            final Long testId = createOndemandPingTest(vo.getSrcDevId(), vo.getSourceAddress(),
                vo.getVrfName(), vo.getTargetDevIp());
            if (null != testId) {
                indicator = waitTestResult(EnumTestType.ICMPJITTER, testId);
                LOGGER.warn("getL3Indicator create a IcmpJitterTest Result {}", JsonUtil.toJson(indicator));
            } else {
                LOGGER.warn("getL3Indicator cannot get IcmpJitterTest Result");
            }
        } else {
            indicator = getTestResultByTargetId(vo, EnumTestType.ICMPJITTER);
            if (indicator != null) {
                LOGGER.warn("getL3Indicator get getPingTestResult2L2Ptn Result {}", JsonUtil.toJson(indicator));
            } else {
                return null;
            }
        }
        return indicator;
    }

    private Indicator getContinualResultByTargetIP(PathParamVo vo, EnumTestType testType) {
        if (null == vo.getTargetDevIp()) {
            return null;
        }
        // The two address keys make exactMatchTest compare sourceAddress and targetAddress exactly
        // against each returned test.
        final Map<String, String> qryMap = new HashMap<>(16);
        qryMap.put(SRC_DEVICE_ID, vo.getSrcDevId());
        qryMap.put("sourceAddress", vo.getSourceAddress());
        qryMap.put("targetAddress", vo.getTargetDevIp());
        // The device id is captured before the NODEB override below, so this query uses the id the
        // vo held on entry.
        qryMap.put("targetDeviceId", vo.getTargetDevId());
        if (EnumTargetDeviceType.NODEB.equals(vo.getTargetDevType())) {
            vo.setTargetDevId(vo.getTargetDevIp());
        }
        String vrfName = vo.getVrfName();
        if (vrfName != null && !vrfName.isEmpty()) {
            qryMap.put("vrfName", vrfName);
        }
        if (vo.getTargetDevType() == EnumTargetDeviceType.NODEB) {
            // Filters by the NODEB enum ordinal wrapped in brackets, so the value has the form
            // "[<ordinal>]".
            qryMap.put("targetDeviceType", String.format(Locale.ROOT, "[%s]", EnumTargetDeviceType.NODEB.ordinal()));
        }
        LOGGER.warn("getL3Indicator get TwampTest Result {}", JsonUtil.toJson(getResult(testType, qryMap, vo.getTime())));
        return getResult(testType, qryMap, vo.getTime());
    }

    /**
     * 功能描述 添加历史结果
     *
     * @param restult 测试结果
     */
    public void addResult(TestResult restult) {
        // Requires ini to have created the map for this result's type; for any other type the map
        // is null and put fails.
        final ConcurrentHashMap<Long, TestResult> map = resultMap.get(restult.getTestType());
        map.put(restult.getTestId(), restult);
    }

    private Indicator getTestResultByTargetId(PathParamVo vo, EnumTestType testType) {
        // Without address keys, exactMatchTest has nothing to compare, so the first test the
        // service returns is the one used.
        Map<String, String> qryMap = new HashMap<>(16);
        qryMap.put(SRC_DEVICE_ID, vo.getSrcDevId());
        qryMap.put("targetDeviceId", vo.getTargetDevId());
        return getResult(testType, qryMap, vo.getTime());
    }

    /**
     * Polls once a second, up to waitOneResultTimeOut times (60 by default, so about a minute),
     * and returns null if no result arrives. An interrupt is logged, the interrupt status is
     * restored, and null is returned.
     */
    private Indicator waitTestResult(EnumTestType testType, Long testId) {
        // The test id is removed once its result is found, and the test is deleted on the service.
        // The deletion is only logged if it fails, and the result is still returned. A zero or
        // negative waitOneResultTimeOut skips the loop and returns null at once.
        final ConcurrentHashMap<Long, TestResult> map = resultMap.get(testType);
        for (int i = 0; i < this.waitOneResultTimeOut; i++) {
            try {
                TimeUnit.MILLISECONDS.sleep(1000L);
            } catch (InterruptedException e) {
                LOGGER.error("waitTestResult thread interrupted", e);
                Thread.currentThread().interrupt();
                return null;
            }
            final TestResult restult = map.get(testId);
            if (null != restult) {
                map.remove(testId);
                try {
                    RestSender.delete(String
                            .format("/rest/svc/sqm_network/v1/testmgr/rtptest/%s/%d", testType.toString(), testId),
                        null);
                } catch (ServiceException e) {
                    LOGGER.error("waitTestResult delete {} rtptest error", testType, e);
                }
                return new Indicator(testType, JsonUtil.toJson(restult));
            }
        }
        return null;
    }

    /**
     * Creates a one-off ICMP jitter test from a NEU200 source to a raw-IP target and returns the
     * first id in the service's reply. The reply message is parsed as a JSON array of longs. An
     * empty target, an unsuccessful reply or a service error gives null. The result URL set on the
     * test tells the service where to send its outcome.
     */
    private Long createOndemandPingTest(String srcDevId, String sourceAddress, String vrfName, String targetDevIp) {
        if (StringUtils.isEmpty(targetDevIp)) {
            LOGGER.warn("createOndemandPingTest create OndemandPingTest error:targetDevIp is empty!");
            return null;
        }
        final TestVo vo = new TestVo();
        vo.setSenderType(EnumSenderType.ONDEMAND);
        final Map<String, String> srcMap = new HashMap<>();
        srcMap.put("sourceAddress", sourceAddress);
        srcMap.put("vrfName", vrfName);
        srcMap.put(SRC_DEVICE_ID, srcDevId);
        srcMap.put("productType", "NEU200");
        srcMap.put("srcDeviceType", "NEU200");
        vo.setSrcDevices(Collections.singletonList(srcMap));
        final Map<String, String> targetMap = new HashMap<>();
        targetMap.put("targetAddress", targetDevIp);
        targetMap.put("targetDeviceType", EnumTargetDeviceType.RAWIP.toString());
        vo.setTargetAdds(Collections.singletonList(targetMap));
        vo.setTestExt(pingTestExt);

        vo.setUrls("/rest/app/sqm_topo/v1/rtp/result");
        try {
            final OperationResult result = RestSender
                .postParamWithBody("/rest/svc/sqm_network/v1/testmgr/tests/ICMPJITTER", vo, OperationResult.class);
            if (result.isSuccess()) {
                final Long[] ids = JsonUtil.fromJson(result.getMsg(), Long[].class);
                return ids[0];
            }
            LOGGER.warn("createOndemandPingTest create OndemandPingTest error");
        } catch (ServiceException e) {
            LOGGER.error("APP][topo]createOndemandPingTest create IcmpJitterTest error", e);
        }
        return null;
    }

    /**
     * Tries each candidate test id in order and stops at the first one that yields a non-empty
     * result. Because exactMatchTest keeps at most one id and getTestId adds at most one
     * event-monitor id in front, at most two ids are tried. A null id list and an empty one both
     * end in null.
     */
    private Indicator getResult(EnumTestType testType, Map<String, String> qryMap, final long time) {
        final List<Long> testIds = getTestId(testType, qryMap);
        if (null == testIds) {
            LOGGER.error("getResult cannot find {} for qrymap {}", testType.getName(), qryMap);
            return null;
        }
        LOGGER.warn("query testId query map is --> {}", qryMap);
        final List<String> results = new ArrayList<>();
        for (Long testId : testIds) {
            String result = getTestResult(testType, testId, time);
            if (!StringUtils.isEmpty(result)) {
                results.add(result);
                LOGGER.warn("testId is {} and its description is {}", testId, result);
                break;
            }
            LOGGER.warn("-----------testId {} get its delay,jetter,loss is empty--------------", testId);
        }
        if (!results.isEmpty()) {
            return new Indicator(testType, results.get(0));
        }
        LOGGER.warn("Cannot get Indicator Result");
        return null;
    }

    /**
     * Queries the indicator rows of one test between endTime minus two hours and endTime, and
     * turns the last row returned into a JSON-serialised Result. For example, time 10,000,000
     * gives a window from 2,800,000 to 10,000,000, and time 0 ends the window at the current
     * clock. No rows, or a last row with no data, give null.
     */
    private String getTestResult(EnumTestType testType, long testId, final long time) {
        long endTime = time;
        if (time == 0) {
            endTime = System.currentTimeMillis();
        }
        // 时间设置两小时
        final long startTime = endTime - TWOHOUR;
        final int resType = EnumTestType.TWAMP.equals(testType) ? TWAMP_TEST : ICMP_JITTER_TEST;

        IndicatorQueryUtils.QueryParam param = new IndicatorQueryUtils.QueryParam();
        param.setStartTime(startTime);
        param.setEndTime(endTime);
        param.setTestIdAttr("1213");
        param.setResType(resType);
        param.setIndicators(Arrays.asList(INDICATOR_10001, INDICATOR_10002, INDICATOR_10003, INDICATOR_10004));
        param.setTestId(testId);
        List<IndicatorQueryUtils.Rst> rst = IndicatorQueryUtils.queryByTestId(param);
        if (CollectionUtils.isEmpty(rst)) {
            return null;
        }
        IndicatorQueryUtils.Rst r = rst.get(rst.size() - 1);
        Map<String, Double> map = r.getData();
        if (MapUtils.isEmpty(map)) {
            return null;
        }
        if (EnumTestType.TWAMP.equals(testType)) {
            // The two protocols map codes to fields differently: for TWAMP, 10002, 10003 and 10001
            // fill delay, jitter and packet loss; for ICMP jitter, 10001, 10002 and 10004 fill
            // them.
            return JsonUtil.toJson(new Result(testId, map.get("10002"), map.get("10003"), map.get("10001")));
        } else {
            return JsonUtil.toJson(new Result(testId, map.get("10001"), map.get("10002"), map.get("10004")));
        }
    }

    /**
     * Fetches one page of tests of the given type filtered by qryMap and narrows it to the
     * matching test ids. Returns null on a service error or an empty page; otherwise returns a
     * list that may be empty.
     */
    private List<Long> getTestId(EnumTestType testType, Map<String, String> qryMap) {
        final Page page = new Page(1, 100);
        page.setPageNum(PAGE_NUM);
        page.getQryParaMap().putAll(qryMap);
        final Map<String, Object> param = new HashMap<>(1);
        param.put("page", page);
        Page resultPage;
        try {
            resultPage = RestSender
                .get("/rest/svc/sqm_network/v1/testmgr/tests/" + testType.name(), param, Page.class);
        } catch (ServiceException e) {
            LOGGER.error("getTestId get Test error", e);
            return null;
        }
        if (resultPage.getCurPageViewList().isEmpty()) {
            LOGGER.error("getTestId has no {} , qryMap is {}", testType.getProbeTestType(), qryMap);
            return null;
        }
        List<Long> testids = exactMatchTest(resultPage, qryMap);
        // 如果发现事件监控，将事件监控id放在首位
        if (EnumTestType.TWAMP.equals(testType)) {
            // Round-trips the page rows through JSON to get them as plain maps. The first
            // on-demand TWAMP test whose result URL is the event-monitor endpoint is put at the
            // front, so getResult tries it before the address match.
            final List<Map<String, Object>> twampTests = (List<Map<String, Object>>) JsonUtil
                .fromJson(JsonUtil.toJson(resultPage.getCurPageViewList()), "{0}<{1}>",
                    new Class[]{List.class, Map.class, String.class, Object.class});
            if (twampTests != null) {
                for (Map<String, Object> map : twampTests) {
                    if ("ONDEMAND".equals(map.get("senderType").toString())
                        && "/rest/svc/sqm_network/v1/eventmonitorresult/result"
                            .equals(map.get("resultProcessorUrls").toString())) {
                        Object obj = map.get("id");
                        if (obj != null) {
                            testids.add(0, Long.parseLong(obj.toString()));
                            LOGGER.error("testIds be cleared,because major event monitor. test is is {}",
                                obj.toString());
                            break;
                        }
                    }
                }
            }
        }
        if (testids.isEmpty()) {
            LOGGER.error("getTestId can not find testid from result");
        }
        return testids;
    }

    /**
     * Returns the id of the first row whose compared fields equal the query, or an empty list when
     * no row matches. A field that is null in the row is skipped and does not count as a mismatch.
     * For example, a query sourceAddress "a" against a row holding "b" rejects that row, while a
     * row with no sourceAddress still passes.
     */
    private List<Long> exactMatchTest(Page resultPage, Map<String, String> qryMap) {
        Object resObj = null;
        List<Long> testids = new ArrayList<>();
        final Set<String> qryKeySet = qryMap.keySet();
        for (Object result : resultPage.getCurPageViewList()) {
            boolean isAllEqual = true;
            final Map<String, Object> resultMapC = (Map<String, Object>) SQMCastUtils.castObject(result);
            for (String matchParam : EXACT_MATCH_PARAM) {
                if (!qryKeySet.contains(matchParam)) {
                    continue;
                }
                Object value = resultMapC.get(matchParam);
                if (value == null) {
                    LOGGER.warn("query conditon is {}, but result value is null.", matchParam);
                    continue;
                }
                if (!Objects.equals(qryMap.get(matchParam), String.valueOf(value))) {
                    isAllEqual = false;
                    LOGGER.warn("query value:{} and return value:{} is not same. query condition is {}.",
                        new Object[]{qryMap.get(matchParam), value, matchParam});
                    break;
                }
            }
            if (isAllEqual) {
                resObj = resultMapC.get("id");
                testids.add(Long.parseLong(resObj.toString()));
                break;
            }
        }
        LOGGER.error("find testIds are {}", JsonUtil.toJson(testids));
        return testids;
    }

    /**
     * Sets the number of one-second polls waitTestResult makes for an on-demand result.
     */
    public void setWaitOneResultTimeOut(int waitOneResultTimeOut) {
        this.waitOneResultTimeOut = waitOneResultTimeOut;
    }

    public void setPingTestExt(Map<String, String> pingTestExt) {
        this.pingTestExt = pingTestExt;
    }

    /**
     * Serialised by getTestResult into the JSON text that becomes an Indicator's content; Jackson
     * writes testId under the key "testid".
     */
    public static class Result {
        @JsonProperty("testid")
        private long testId;

        private Double delay;

        private Double jitter;

        private Double packetLossRatio;

        public Result(long testId, Double delay, Double jitter, Double packetLossRatio) {
            super();
            this.testId = testId;
            this.delay = delay;
            this.jitter = jitter;
            this.packetLossRatio = packetLossRatio;
        }

        public long getTestId() {
            return testId;
        }

        public Double getDelay() {
            return delay;
        }

        public Double getJitter() {
            return jitter;
        }

        public Double getPacketLossRatio() {
            return packetLossRatio;
        }

        @JsonProperty("testid")
        public void setTestId(long testId) {
            this.testId = testId;
        }

        public void setDelay(Double delay) {
            this.delay = delay;
        }

        public void setJitter(Double jitter) {
            this.jitter = jitter;
        }

        public void setPacketLossRatio(Double packetLossRatio) {
            this.packetLossRatio = packetLossRatio;
        }

    }

}
