package com.syberel.app.srv6.perf;

import com.utraffic.cbb.dataquery.history.resp.Response;
import com.utraffic.cbb.dataquery.history.resp.Result;
import com.utraffic.cbb.dataquery.history.resp.Row;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the hop-by-hop queries: a flow's path with the quality of each node and link, and the
 * fault points on it. A fault point is a node or link of the path whose hop shows packet loss,
 * or whose interfaces drop packets in their queues or count CRC errors.
 */
public abstract class HopByHopFactory extends PerfFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(HopByHopFactory.class);

    private static final String RESOURCE_TYPES = "/resourceTypes.properties";

    private static final String[] DOMAINS = {IfIndicators.PTN, IfIndicators.IPRAN};

    private static final String MAX_PKT_LOSS = "MAX_PKT_LOSS";

    private static final String MAX_PKT_LOSS_RATE = "MAX_PKT_LOSS_RATE";

    private static final String SRC_IF_ID = "srcIfId";

    private static final String DST_IF_ID = "dstIfId";

    /**
     * Indicators of each interface resource (for example "port", "queue") by domain ("ptn",
     * "ipran"), as the resource types file lists them: "&lt;domain&gt;_res" holds items
     * "key:resourceTypeId:indicators:properties:portKey" separated by '|'.
     */
    protected final Map<String, Map<String, List<String>>> indicatorsMap = loadIndicators();

    /**
     * The port indicators shown with a fault.
     *
     * @return indicator ids
     */
    protected abstract List<String> getPortIndis();

    /**
     * The queue indicators shown with a fault.
     *
     * @return indicator ids
     */
    protected abstract List<String> getQueueIndis();

    /**
     * Interfaces that lose packets in a queue.
     *
     * @param ifPerDatas interface data by resource key
     * @return queue resource by interface id
     */
    protected abstract Map<String, String> getQueueLossIfAnfResInsIds(Map<String, Response> ifPerDatas);

    /**
     * Interfaces with CRC errors.
     *
     * @param ifPerDatas interface data by resource key
     * @return interface ids
     */
    protected abstract Set<String> getCrcIfs(Map<String, Response> ifPerDatas);

    /**
     * Whether the value is a positive number.
     *
     * @param value value, may be null
     * @return true when above zero
     */
    protected boolean greatThanZero(Double value) {
        return value != null && value > 0;
    }

    /**
     * The fault points of a flow. Nothing is at fault while the end-to-end measure shows no loss.
     *
     * @param ifcPerfData interface data by resource key
     * @param perfs the nodes and links of the path with their hop indicators
     * @param e2eData end-to-end data of the flow
     * @return fault points, each with its place and reasons
     */
    protected List<Map<String, Object>> calcFault(Map<String, Response> ifcPerfData, List<Map<String, Object>> perfs,
        Map<String, Object> e2eData) {
        List<Map<String, Object>> faults = new ArrayList<>();
        if (perfs == null || e2eData == null || !hasLoss(e2eData)) {
            return faults;
        }
        Map<String, Response> ifData = ifcPerfData == null ? Collections.emptyMap() : ifcPerfData;
        Map<String, String> queueLossIfs = getQueueLossIfAnfResInsIds(ifData);
        Set<String> crcIfs = getCrcIfs(ifData);
        for (Map<String, Object> perf : perfs) {
            List<String> reasons = new ArrayList<>();
            List<String> ifIds = new ArrayList<>();
            addIfId(ifIds, perf.get(SRC_IF_ID));
            addIfId(ifIds, perf.get(DST_IF_ID));
            if (hasLoss(perf)) {
                reasons.add("PKT_LOSS");
            }
            Map<String, Object> indicators = new LinkedHashMap<>();
            for (String ifId : ifIds) {
                if (queueLossIfs.containsKey(ifId)) {
                    if (!reasons.contains("QUEUE_LOSS")) {
                        reasons.add("QUEUE_LOSS");
                    }
                    indicators.putAll(ifIndicators(ifData.get("queue"), queueLossIfs.get(ifId), getQueueIndis()));
                }
                if (crcIfs.contains(ifId)) {
                    if (!reasons.contains("CRC")) {
                        reasons.add("CRC");
                    }
                    indicators.putAll(ifIndicators(ifData.get("port"), ifId, getPortIndis()));
                }
            }
            if (reasons.isEmpty()) {
                continue;
            }
            Map<String, Object> fault = new HashMap<>(perf);
            fault.put("reasons", reasons);
            fault.put("indicators", indicators);
            faults.add(fault);
        }
        return faults;
    }

    private boolean hasLoss(Map<String, Object> data) {
        return greatThanZero(toDouble(data.get(MAX_PKT_LOSS_RATE))) || greatThanZero(toDouble(data.get(MAX_PKT_LOSS)));
    }

    private static void addIfId(List<String> ifIds, Object ifId) {
        if (ifId != null && StringUtils.isNotEmpty(String.valueOf(ifId)) && !ifIds.contains(String.valueOf(ifId))) {
            ifIds.add(String.valueOf(ifId));
        }
    }

    /**
     * The latest values of the indicators of one resource in a response.
     */
    private static Map<String, Object> ifIndicators(Response response, String resId, List<String> indicators) {
        Map<String, Object> values = new LinkedHashMap<>();
        if (response == null || response.getResultSet() == null || resId == null || indicators == null) {
            return values;
        }
        long latest = Long.MIN_VALUE;
        for (Result result : response.getResultSet()) {
            if (result.getRows() == null || result.getTime() < latest) {
                continue;
            }
            for (Row row : result.getRows()) {
                if (resId.equals(row.getResId()) && row.getData() != null) {
                    latest = result.getTime();
                    indicators.forEach(indicator -> values.put(indicator, row.getData().get(indicator)));
                }
            }
        }
        return values;
    }

    private static Double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value == null) {
            return null;
        }
        try {
            return Double.valueOf(String.valueOf(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, Map<String, List<String>>> loadIndicators() {
        Map<String, Map<String, List<String>>> result = new HashMap<>();
        Properties prop = new Properties();
        try (InputStream in = HopByHopFactory.class.getResourceAsStream(RESOURCE_TYPES)) {
            if (in != null) {
                prop.load(in);
            }
        } catch (IOException e) {
            LOGGER.error("read {} failed", RESOURCE_TYPES, e);
        }
        for (String domain : DOMAINS) {
            Map<String, List<String>> resIndicators = new HashMap<>();
            String value = prop.getProperty(domain + "_res");
            if (StringUtils.isNotEmpty(value)) {
                for (String item : value.split("\\|")) {
                    String[] infos = item.split(":");
                    if (infos.length > 2) {
                        resIndicators.put(infos[0], Arrays.asList(infos[2].split(",")));
                    }
                }
            }
            result.put(domain, resIndicators);
        }
        return result;
    }
}
