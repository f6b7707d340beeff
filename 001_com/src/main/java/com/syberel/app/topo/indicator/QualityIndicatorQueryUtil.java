/*
 * Finds the latest quality-indicator reading for the test that runs toward a path's target
 * address. getContinualResultByTargetIP builds query conditions from the path. getTestId fetches
 * matching test definitions over REST and narrows them with exactMatchTest. getResult then asks
 * getTestResult for each candidate ID in turn until one yields data, and wraps that JSON reading
 * in an Indicator. A missing target address, a failed or empty test lookup, and empty readings all
 * end in null.
 */
package com.syberel.app.topo.indicator;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.syberel.app.topo.vo.Indicator;
import com.syberel.app.topo.vo.PathParamVo;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.cbb.common.util.SQMCastUtils;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public final class QualityIndicatorQueryUtil {

    /**
     * Indicator IDs serve as query values and, through String.valueOf, as keys into the returned
     * data map; for example, 10002 is read back under the key "10002".
     */
    public static final int INDICATOR_10002 = 10002;

    private static final int INDICATOR_10001 = 10001;

    private static final int INDICATOR_10003 = 10003;

    private static final Map<EnumTestType, String> RESFIELDSMAP = new HashMap<>();

    private static final Map<EnumTestType, Integer> RESTYPEMAP = new ConcurrentHashMap<>();

    private static final Logger LOGGER = LoggerFactory.getLogger(QualityIndicatorQueryUtil.class);

    /**
     * Only these query keys are rechecked locally against each returned test row; the other query
     * keys are sent with the request but not compared here.
     */
    private static final List<String> EXACT_MATCH_PARAM =
            new ArrayList<>(Arrays.asList("sourceAddress", "targetAddress"));

    /**
     * Page number given to the test lookup's Page through setPageNum.
     */
    private static final int PAGE_NUM = 200;

    private static final int TWAMP_TEST = 3020;

    private static final int ICMP_JITTER_TEST = 3030;

    private static final int INDICATOR_10004 = 10004;

    static {
        // Only TWAMP and ICMP jitter are registered, so any other test type has no entry in either
        // map.
        RESTYPEMAP.put(EnumTestType.TWAMP, TWAMP_TEST);
        RESTYPEMAP.put(EnumTestType.ICMPJITTER, ICMP_JITTER_TEST);

        RESFIELDSMAP.put(EnumTestType.TWAMP, "r3020_i10044,r3020_i10002,r3020_i10003,r3020_i10001");
        RESFIELDSMAP.put(EnumTestType.ICMPJITTER, "r3030_i10044,time_id,r3030_i10001,r3030_i10002,r3030_i10004");
    }

    private QualityIndicatorQueryUtil() {

    }

    /**
     * Queries the latest quality indicator of the test towards the target IP of the given path.
     *
     * @param vo path parameters
     * @param startTime query start time
     * @param endTime query end time
     * @param period query period
     * @return indicator, or null if none found
     */
    public static Indicator getContinualResultByTargetIP(PathParamVo vo, long startTime, long endTime, int period) {
        // Without a target address no test can be matched, so the lookup is skipped entirely.
        if (vo.getTargetDevIp() == null) {
            return null;
        }
        Map<String, String> qryMap = new HashMap<>(16);
        qryMap.put("srcDeviceId", vo.getSrcDevId());
        // Source and target addresses are put even when null, so exactMatchTest always checks both
        // keys; a null address here matches only rows that lack that field.
        qryMap.put("sourceAddress", vo.getSourceAddress());
        qryMap.put("targetAddress", vo.getTargetDevIp());
        qryMap.put("targetDeviceId", vo.getTargetDevId());
        String vrfName = vo.getVrfName();
        // The VRF name is sent only when it is non-empty, so an empty name does not narrow the
        // lookup.
        if (vrfName != null && !vrfName.isEmpty()) {
            qryMap.put("vrfName", vrfName);
        }
        if (vo.getTargetDevType() == EnumTargetDeviceType.NODEB) {
            // For a NodeB target the device type is sent as the enum's ordinal in text form,
            // formatted with an English locale.
            qryMap.put("targetDeviceType", String.format(Locale.ENGLISH, "%s", EnumTargetDeviceType.NODEB.ordinal()));
        }

        final EnumTestType testType = vo.getTestType();

        Indicator indicator;

        indicator = getResult(testType, qryMap, startTime, endTime, period);
        LOGGER.warn("getL3Indicator get {} Result {}", "TwampTest", JsonUtil.toJson(indicator));

        return indicator;
    }

    /**
     * Stops at the first test ID whose reading is non-empty, so results holds at most one entry
     * and the order of testIds decides which test wins. A null ID list (lookup failed) and a list
     * in which every test has no reading both return null.
     */
    private static Indicator getResult(final EnumTestType testType, final Map<String, String> qryMap, long startTime, long endTime, int period) {

        List<Long> testIds = getTestId(testType, qryMap);
        if (testIds == null) {
            LOGGER.error("getResult cannot find {} for qrymap {}", testType.getName(), qryMap);
            return null;
        } else {
            LOGGER.warn("query testId query map is --> {}", qryMap);
        }

        List<String> results = new ArrayList<>();

        for (Long testId : testIds) {
            String result = getTestResult(testType, testId, startTime, endTime, period);
            if (!StringUtils.isEmpty(result)) {
                results.add(result);
                LOGGER.warn("testId is {} and its description is {}", testId, result);
                break;
            } else {
                LOGGER.warn("-----------testId {} get its delay,jetter,loss is empty--------------", testId);
            }
        }

        if (!results.isEmpty()) {
            return new Indicator(testType, results.get(0));
        } else {
            LOGGER.warn("Cannot get Indicator Result");
            return null;
        }
    }

    /**
     * Queries indicators 10001 to 10004 for one test within the time window and serializes one
     * record as JSON. The arguments to Result are taken in a different order per type: TWAMP
     * passes 10002, 10003, 10001, while other types pass 10001, 10002, 10004. Returns null when no
     * records come back or the chosen record's data map is empty.
     */
    private static String getTestResult(final EnumTestType testType, long testId, long startTime, long endTime, int period) {

        // get test result
        int resType = EnumTestType.TWAMP.equals(testType) ? TWAMP_TEST : ICMP_JITTER_TEST;
        // Any type other than TWAMP is queried with result type 3030, whatever that type is.
        IndicatorQueryUtils.QueryParam param = new IndicatorQueryUtils.QueryParam();
        param.setStartTime(startTime);
        param.setEndTime(endTime);
        param.setTestIdAttr("1213");
        param.setResType(resType);
        param.setIndicators(Arrays.asList(INDICATOR_10001, INDICATOR_10002, INDICATOR_10003, INDICATOR_10004));
        param.setTestId(testId);

        List<IndicatorQueryUtils.Rst> rst = IndicatorQueryUtils.queryByTestId(param, period);

        if (CollectionUtils.isEmpty(rst)) {
            return null;
        } else {
            // The last record in the list is used, so when the window holds several records only
            // the one at the end counts.
            IndicatorQueryUtils.Rst r = rst.get(rst.size() - 1);
            Map<String, Double> map = r.getData();
            if (MapUtils.isEmpty(map)) {
                return null;
            } else {
                if (EnumTestType.TWAMP.equals(testType)) {
                    return JsonUtil.toJson(new IndicatorFetcher.Result(testId, map.get(String.valueOf(INDICATOR_10002)), map.get(String.valueOf(INDICATOR_10003)), map.get(String.valueOf(INDICATOR_10001))));
                } else {
                    return JsonUtil.toJson(new IndicatorFetcher.Result(testId, map.get(String.valueOf(INDICATOR_10001)), map.get(String.valueOf(INDICATOR_10002)), map.get(String.valueOf(INDICATOR_10004))));
                }
            }
        }
    }

    /**
     * Returns null when the REST call throws or the page has no rows. Otherwise it returns the
     * exact-match IDs, which may be empty, in which case getResult walks an empty list and ends in
     * null.
     */
    @SuppressWarnings("unchecked")
    private static List<Long> getTestId(final EnumTestType testType, final Map<String, String> qryMap) {
        final Page resultPage;
        Page page = new Page(1, 100);
        page.setPageNum(PAGE_NUM);
        // The query conditions travel inside the Page's query parameter map, and the page is sent
        // as the single request parameter "page".
        page.getQryParaMap().putAll(qryMap);
        Map<String, Object> param = new HashMap<>(1);
        param.put("page", page);
        try {
            // The test type's enum name is appended to the path; for example, TWAMP requests
            // .../testmgr/tests/TWAMP.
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

        // For TWAMP, the rows are re-read as maps through a JSON round trip. The first on-demand
        // test whose result processor URL is the event-monitor endpoint is inserted at index 0,
        // ahead of any exact match, so getResult tries it first. That test is not checked against
        // the addresses.
        if (EnumTestType.TWAMP.equals(testType)) {
            List<Map<String, Object>> twampTests = (List<Map<String, Object>>) JsonUtil.fromJson(JsonUtil.toJson(resultPage.getCurPageViewList()), "{0}<{1}>", List.class, Map.class, String.class, Object.class);
            if (null != twampTests) {
                for (Map<String, Object> map : twampTests) {
                    if ("ONDEMAND".equals(String.valueOf(map.get("senderType")))
                            && "/rest/svc/sqm_network/v1/eventmonitorresult/result".equals(String.valueOf(map.get("resultProcessorUrls")))) {
                        Object obj = map.get("id");
                        if (null != obj) {
                            testids.add(0, Long.parseLong(obj.toString()));
                            LOGGER.error("testIds be cleared,because major event monitor. test is is {}", obj.toString());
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

    @SuppressWarnings("unchecked")
    private static List<Long> exactMatchTest(Page resultPage, Map<String, String> qryMap) {
        Object resObj = null;
        List<Long> testids = new ArrayList<>();
        boolean isAllEqual;
        Set<String> qryKeySet = qryMap.keySet();
        Map<String, Object> resultMapC;
        for (Object result : resultPage.getCurPageViewList()) {
            isAllEqual = true;
            resultMapC = (Map<String, Object>) SQMCastUtils.castObject(result);
            for (String matchParam : EXACT_MATCH_PARAM) {
                if (!qryKeySet.contains(matchParam)) {
                    continue;
                }
                Object value = resultMapC.get(matchParam);
                if (null == value) {
                    LOGGER.warn("query conditon is {}, but result value is null.", matchParam);
                    continue;
                }
                // The row value is compared by its String.valueOf text, so a non-string field
                // matches when its text equals the query string.
                if (!Objects.equals(qryMap.get(matchParam), String.valueOf(value))) {
                    isAllEqual = false;
                    LOGGER.warn("query value:{} and return value:{} is not same. query condition is {}.", qryMap.get(matchParam), value, matchParam);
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
}
