/*
 * Queries per-interface performance history for two network domains and checks the results against
 * thresholds. While the class initialises its singleton, it reads a classpath properties file and
 * builds two static tables for each domain: resource entries (type id, indicators, properties,
 * port key) and threshold indicator lists keyed by type id. getPerfData sends one history REST
 * request per resource entry, filtered to the given interface ids, and collects the responses by
 * entry name. getOverThreshodResult passes those responses and the configured thresholds to a
 * threshold utility, which builds a per-key boolean result.
 */
package com.syberel.app.srv6.perf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.ifit.util.IDNThreshodUtils;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.dataquery.history.req.Condition;
import com.utraffic.cbb.dataquery.history.req.Expression;
import com.utraffic.cbb.dataquery.history.req.Filter;
import com.utraffic.cbb.dataquery.history.req.Request;
import com.utraffic.cbb.dataquery.history.resp.Response;
import com.utraffic.cbb.dataquery.history.resp.Result;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IfIndicators {
    private static final Logger LOGGER = LoggerFactory.getLogger(IfIndicators.class);

    public static final String PTN = "ptn";
    public static final String IPRAN = "ipran";

    /**
     * Default query window in milliseconds (30 minutes), used by the three-argument getPerfData.
     */
    private static final int PER_TIME = 1800000;
    /**
     * FIFTEEN_MINUTES and FIVE_MINUTES are request periods in seconds.
     */
    private static final int FIFTEEN_MINUTES = 900;
    private static final int FIVE_MINUTES = 300;

    private static final String QUERY_HISTORY_PERF_DATA_URL_V1 =
            "/rest/utraffic/svc-history/v1/datas/olap";
    private static final Map<String, Map<String, Map<String, String>>> DOMAIN_RES_MAP =
            new HashMap<>();
    private static final Map<String, Map<String, List<String>>> DOMAIN_THRESHOLD_MAP =
            new HashMap<>();
    /**
     * Declared after the two maps, so both already exist when the constructor fills them during
     * class initialisation.
     */
    private static final IfIndicators INSTANCE = new IfIndicators();

    private IfIndicators() {
        DOMAIN_RES_MAP.put(PTN, constructResMap(PTN));
        DOMAIN_RES_MAP.put(IPRAN, constructResMap(IPRAN));
    }

    /**
     * Each '|'-separated item of the "<domain>_res" property is a ':'-separated record of at least
     * five fields. For example, "name:T:i1,i2:p1:k" maps "name" to {id T, indicators i1,i2,
     * properties p1, portKey k} and maps threshold key "T" to [i1, i2].
     */
    private Map<String, Map<String, String>> constructResMap(String domainType) {
        LOGGER.debug("domainType is {}", domainType);
        Properties prop = new Properties();
        String value = null;
        try (
                InputStream inputStream = IfIndicators.class.getResourceAsStream(
                        "/resourceTypes.properties")) {
            prop.load(inputStream);
            value = prop.getProperty(domainType + "_res");
        } catch (IOException e) {
            // On an IOException, value stays null and the domain ends up with an empty table.
            LOGGER.error("read service-configure.properties Exception");
        }
        HashMap<String, Map<String, String>> resMap = new HashMap<>();
        Map<String, List<String>> thresholdMap = new HashMap<>();
        // With no property value, the domain gets no threshold entry at all, only the empty
        // resource table.
        if (!StringUtils.isEmpty(value)) {
            String[] resource = value.split("\\|");
            if (resource.length > 0) {
                for (String resItem : resource) {
                    String[] resInfos = resItem.split(":");
                    HashMap<String, String> res = new HashMap<>();
                    int index = 1;
                    res.put("id", resInfos[index++]);
                    res.put("indicators", resInfos[index++]);
                    res.put("properties", resInfos[index++]);
                    res.put("portKey", resInfos[index++]);
                    index = 0;
                    resMap.put(resInfos[index++], res);
                    // Thresholds are keyed by the resource type id, not by the entry name, and
                    // they reuse the indicator list.
                    thresholdMap.put(resInfos[index++], Arrays.asList(resInfos[index++].split(",")));
                }
            }
            DOMAIN_THRESHOLD_MAP.put(domainType, thresholdMap);
        }
        return resMap;
    }

    public static IfIndicators getInstance() {
        return INSTANCE;
    }

    /**
     * The window ends at endTime and starts PER_TIME (30 minutes) earlier.
     */
    public Map<String, Response> getPerfData(List<String> ifIdList, long endTime,
            String domainType) {
        return getPerfData(ifIdList, endTime - PER_TIME, endTime, domainType);
    }

    /**
     * domainType must be PTN or IPRAN, the only keys of the resource table. Each resource entry
     * gives one request. A ServiceException for one entry is logged and that entry is left out, so
     * callers must expect missing keys.
     */
    public Map<String, Response> getPerfData(List<String> ifIdList, long startTime, long endTime,
            String domainType) {
        Map<String, Map<String, String>> resMap = DOMAIN_RES_MAP.get(domainType);
        Map<String, Response> respMap = new HashMap<>();
        for (Entry<String, Map<String, String>> entry : resMap.entrySet()) {
            try{
                Map<String, String> subMap = entry.getValue();
                Request req = new Request();
                req.setPeriod(FIFTEEN_MINUTES);
                req.setType(subMap.get("id"));
                // The request starts one past startTime. For example, startTime 1000 is sent as
                // 1001.
                req.setStartTime(startTime + 1);
                req.setEndTime(endTime);
                req.setProperties(Arrays.asList(subMap.get("properties").split(",")));
                req.setIndicators(Arrays.asList(subMap.get("indicators").split(",")));
                req.setFilter(constructFilter(ifIdList, subMap.get("portKey")));
                LOGGER.warn("resMap key = {}, req = {}", entry.getKey(), JsonUtil.toJson(req));
                Response response = RestSender.get(
                        QUERY_HISTORY_PERF_DATA_URL_V1, req, Response.class);
                // For IPRAN, the same request is sent again at the five-minute period and both
                // result sets are joined.
                if (IPRAN.equals(domainType)) {
                    req.setPeriod(FIVE_MINUTES);
                    Response response5 = RestSender.get(
                            QUERY_HISTORY_PERF_DATA_URL_V1, req, Response.class);
                    response = merge(response, response5);
                }
                // For IPRAN, only the result with the greatest time is kept. For example, results
                // at times 100 and 400 leave only 400. The sort works on a copy, and the
                // response's list is then replaced.
                if (response.getResultSet().size() > 1 && IPRAN.equals(domainType)) {
                    List<Result> resultSet = new ArrayList<>(response.getResultSet());
                    resultSet.sort(Comparator.comparingLong(Result::getTime));
                    response.setResultSet(Arrays.asList(resultSet.get(resultSet.size()-1)));
                }
                respMap.put(entry.getKey(), response);
            }catch (ServiceException e){
                LOGGER.error("get port data error ", e);
            }
        }
        return respMap;
    }

    /**
     * Builds a new response holding rsp1's results followed by rsp2's. No other response field is
     * copied.
     */
    private Response merge(Response rsp1, Response rsp2) {
        Response rsp = new Response();
        rsp1.getResultSet().forEach(rsp::addResult);
        rsp2.getResultSet().forEach(rsp::addResult);
        return rsp;
    }

    /**
     * For each non-null response, looks up the entry's type id and its threshold map, then folds
     * the response into the accumulated result through the utility, which returns the updated map.
     * Every key of respMap must exist in the domain's resource table.
     */
    public Map<String, Boolean> getOverThreshodResult(Map<String, Response> respMap,
            String domainType, Map<String, List<String>> flexePortMap) {
        Map<String, Map<String, String>> resMap = DOMAIN_RES_MAP.get(domainType);
        Map<String, Map<String, Double>> ljThreshods = IDNThreshodUtils.getLJthreshods(
                DOMAIN_THRESHOLD_MAP.get(domainType));
        LOGGER.info("ljThreshods:{}",ljThreshods);
        Map<String, Boolean> overThreshodResult = new HashMap<>();
        for (Entry<String, Response> entry : respMap.entrySet()) {
            String key = entry.getKey();
            Response response = entry.getValue();
            if (!Objects.isNull(response)) {
                String resId = resMap.get(key).get("id");
                // An "optical" entry in the IPRAN domain uses a dedicated check and skips the
                // general threshold path.
                if ("optical".equalsIgnoreCase(key) && domainType
                        .equalsIgnoreCase(IPRAN)) {
                    overThreshodResult = IDNThreshodUtils.get1060OverResult(
                            respMap.get(key), overThreshodResult);
                    continue;
                }
                // Double.MIN_VALUE is the smallest positive double, not a negative bound. It is
                // written into the threshold map returned by the utility before the comparison.
                if ("2080".equals(resId)) {
                    ljThreshods.get(resId).put("10058", Double.MIN_VALUE);
                }
                overThreshodResult = IDNThreshodUtils.getOverResult(resId, respMap.get(key),
                        ljThreshods.get(resId), overThreshodResult, flexePortMap);
            }
        }
        return overThreshodResult;
    }

    /**
     * Builds an inventory filter with a single "in" expression on the port key. The values are
     * quoted and wrapped, so [a, b] becomes "('a','b')". The condition's criteria and the
     * expression id use the same string.
     */
    private Filter constructFilter(List<String> values, String key){
        Condition invCondition = new Condition();
        invCondition.setCriteria("100");
        Expression invExpression = new Expression();
        invExpression.setId("100");
        invExpression.setName(key);
        invExpression.setOperator("in");
        String value = String.format("(%s)", listToValueString(values));
        invExpression.setValue(value);
        List<Expression> invExpressionList = new ArrayList<>();
        invExpressionList.add(invExpression);
        invCondition.setCondList(invExpressionList);
        Filter filter = new Filter();
        filter.setInvFilter(invCondition);
        return filter;
    }

    /**
     * Joins the ids as single-quoted items separated by commas with no spaces. An empty list gives
     * an empty string, and the filter value then becomes "()".
     */
    private String listToValueString(List<String> flowIdList) {
        StringBuilder valueString = new StringBuilder();
        boolean isFirst = true;
        for (String flowId : flowIdList) {
            if (isFirst) {
                isFirst = false;
            } else {
                valueString.append(',');
            }
            valueString.append(String.format(Locale.ROOT, "'%s'", flowId));
        }
        return valueString.toString();
    }
}
