/*
 * Wraps the REST calls this module makes to other services: OLAP history data, flow paths and the
 * devices on them, current and history alarm ids and details, alarm reasons, and the flow ids tied
 * to one nodeB IP. Each public method logs its input and sends one request through RestSender, or
 * through RestfulProxy for history alarm details. Each one catches ServiceException, logs it and
 * falls back to null or an empty value rather than throwing. Only getFlowInvs retries.
 * getNodebRelatedFlowIds builds its two OLAP requests through createRequest and constructFilter.
 */
package com.syberel.ifit.util;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.syberel.cbb.alarm.AlarmQueryParam;
import com.syberel.cbb.alarm.AlarmReason;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.ifit.model.Condition;
import com.syberel.ifit.model.Filter;
import com.syberel.ifit.model.FlowInvRespFlowInvs;
import com.syberel.ifit.model.NewModelResponse;
import com.syberel.ifit.model.NewModelResult;
import com.syberel.ifit.model.Response;
import com.syberel.sqmipranservice.model.AlarmCsnWithOccurUtc;
import com.syberel.sqmipranservice.model.CsnsQueryResult;
import com.syberel.sqmipranservice.model.CsnsWithOccurUtcQueryResult;
import com.syberel.sqmipranservice.model.MultiFlowPathReq;
import com.syberel.sqmipranservice.model.MultiFlowPathResp;
import com.syberel.sqmipranservice.model.Record;
import com.utraffic.cbb.common.resthelper.RestfulProxy;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.map.HashedMap;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Holds no instance fields; every method works only on its arguments, the static URL constants and
 * the static logger.
 */
@Component
public class NodebFlowRestUtils {
    /**
     * 新模型OLAP查询接口
     */
    private static final String NEW_OLAP_URL = "/rest/utraffic/svc-history/v2/datas/olap";

    /**
     * 查询路径接口
     */
    private static final String FLOWS_URL = "/rest/anlymodelservice/v1/flows/paths";

    /**
     * 查询路径上的设备接口
     */
    private static final String FLOWS_INVS_URL = "/rest/anlymodelservice/v1/flows/invs";


    /**
     * 现在告警id查询
     */
    private static final String CURRENT_ALARM_INITIAL_URL = "/rest/fmdata/v1/alarms/csns";

    /**
     * 历史告警id查询
     */
    private static final String HISTORY_ALARM_INITIAL_URL = "/rest/fault/v1/history-alarms/csns-withutc";

    /**
     * 当前告警详情查询
     */
    private static final String CURRENT_ALARM_DETAIL_URL = "/rest/fmdata/v1/alarms";

    /**
     * 历史告警详情查询
     */
    private static final String HISTORY_ALARM_DETAIL_URL = "/rest/fault/v1/history-alarms-withutc";

    /**
     * 告警原因
     */
    private static final String ALARM_REASON_URL = "/rest/fault/v1/alarm-reasons/advance";

    /**
     * 新模型druid的查询接口
     */
    private static final String URL_FOR_DRUID = "/rest/utraffic/svc-history/v2/datas/olap";


    /**
     * Puts both ids into the URL path, so group "g1" and alarm "a7" give ALARM_REASON_URL +
     * "/g1/a7", then parses the JSON array reply into AlarmReason objects. The returned map always
     * holds exactly one entry, keyed by alarmId.
     */
    public ConcurrentHashMap<String, List<AlarmReason>> getAlarmReasonMap(String alarmGroupId, String alarmId) {
        String url = ALARM_REASON_URL + "/" + alarmGroupId + "/" + alarmId;
        // Starts as an empty list, so a ServiceException still leaves an entry with an empty list
        // rather than null.
        List<AlarmReason> rsp = new ArrayList<AlarmReason>();
        try {
            LOGGER.debug(">>>>getAlarmReasonMap alarmGroupId is {} alarmId is {}", alarmGroupId, alarmId);
            String responseString = RestSender.get(url, null, String.class);
            rsp = JsonUtil.fromJson(responseString, "{0}<{1}>", List.class, AlarmReason.class);
        } catch (ServiceException e) {
            LOGGER.error(">>>>getAlarmReasonMap ServiceException:", e);
        }
        ConcurrentHashMap<String, List<AlarmReason>> map = new ConcurrentHashMap<>(1);
        map.put(alarmId, rsp);
        return map;
    }
    /**
     * queryDataByPost for OLAP APIs
     */
    public Response getNewModelDatasByOlap(com.utraffic.cbb.dataquery.history.req.Request request) {
        // Stays null when the POST throws, so callers must handle a null Response.
        Response rsp = null;
        try {
            LOGGER.debug(">>>>getNewModelDatasByOlap Request is {}", JsonUtils.toJson(request));
            rsp = RestSender.postParamWithBody(NEW_OLAP_URL, request, Response.class);
        } catch (ServiceException e) {
            LOGGER.error(">>>>getNewModelDatasByOlap ServiceException:", e);
        }
        return rsp;
    }

    private static final OssLog LOGGER = OssLogFactory.getLogger(NodebFlowRestUtils.class);

    /**
     * 查询路径上设备的最大重试次数
     */
    private final static int RETRY_MAX_TIMES = 3;

    /**
     * Tries the flow-inventory POST up to RETRY_MAX_TIMES (3) times. Only a ServiceException
     * counts as a failed attempt, and after three of them the method returns null.
     */
    public com.syberel.ifit.model.FlowInvResp getFlowInvs(MultiFlowPathReq multiFlowPathReq) {
        com.syberel.ifit.model.FlowInvResp rsp = null;
        int retryTimes = 0;
        boolean reqSuc = false;
        // The loop stops as soon as one call returns without an exception or retryTimes reaches 3;
        // for example fail, fail, succeed stops with retryTimes at 2.
        while (retryTimes < RETRY_MAX_TIMES && !reqSuc) {
            try {
                LOGGER.warn(">>>>getFlowInvs multiFlowPathReq is {}", JsonUtils.toJson(multiFlowPathReq));
                rsp = RestSender.postParamWithBody(FLOWS_INVS_URL, multiFlowPathReq, com.syberel.ifit.model.FlowInvResp.class);
                // Set before the status check, so a reply whose status is FAIL is returned, not
                // retried.
                reqSuc = true;
                LOGGER.warn(">>>>getFlowInvs FlowInvResp is {}", JsonUtils.toJson(rsp));
                // A FAIL status in any letter case replaces the flow inventories with an empty
                // FlowInvRespFlowInvs before the reply is returned.
                if (rsp.getStatus() != null && rsp.getStatus().equalsIgnoreCase("FAIL")) {
                    rsp.setFlowInvs(new FlowInvRespFlowInvs());
                }
            } catch (ServiceException e) {
                // Counted only on failure; there is no delay between attempts.
                retryTimes++;
                LOGGER.error(">>>>getFlowInvs retryTimes is {}", retryTimes);
                LOGGER.error(">>>>getFlowInvs ServiceException:", e);
            }
        }
        return rsp;
    }

    /**
     * Makes a single attempt, unlike getFlowInvs, and returns null on ServiceException.
     */
    public MultiFlowPathResp getFlowPaths(MultiFlowPathReq multiFlowPathReq) {
        MultiFlowPathResp rsp = null;
        try {
            LOGGER.debug(">>>>getFlowPaths multiFlowPathReq is {}", JsonUtils.toJson(multiFlowPathReq));
            rsp = RestSender
                    .postParamWithBody(FLOWS_URL, multiFlowPathReq, MultiFlowPathResp.class);
        } catch (ServiceException e) {
            LOGGER.error(">>>>getFlowPaths ServiceException:", e);
        }
        return rsp;
    }

    public CsnsQueryResult getCurrentAlarmCsns(AlarmQueryParam alarmQueryParam) {
        CsnsQueryResult rsp = null;
        try {
            LOGGER.debug(">>>>getCurrentAlarmCsns alarmQueryParam is {}", JsonUtils.toJson(alarmQueryParam));
            rsp = RestSender.postParamWithBody(CURRENT_ALARM_INITIAL_URL, alarmQueryParam, CsnsQueryResult.class);
        } catch (ServiceException e) {
            LOGGER.error(">>>>getCurrentAlarmCsns ServiceException:", e);
        }
        return rsp;
    }

    /**
     * Same pattern as getCurrentAlarmCsns, but it posts to the history endpoint and returns a
     * CsnsWithOccurUtcQueryResult.
     */
    public CsnsWithOccurUtcQueryResult getHistoryAlarmCsns(AlarmQueryParam alarmQueryParam) {
        CsnsWithOccurUtcQueryResult rsp = null;
        try {
            LOGGER.debug(">>>>getHistoryAlarmCsns alarmQueryParam is {}", JsonUtils.toJson(alarmQueryParam));
            rsp = RestSender.postParamWithBody(HISTORY_ALARM_INITIAL_URL, alarmQueryParam,
                    CsnsWithOccurUtcQueryResult.class);
        } catch (ServiceException e) {
            LOGGER.error(">>>>getHistoryAlarmCsns ServiceException:", e);
        }
        return rsp;
    }

    /**
     * Null or empty input returns a new empty list without any call, while a failed call returns
     * null, so callers can see either outcome.
     */
    public List<Record> getCurrentAlarmDetail(List<Integer> csns) {
        if (csns != null && !csns.isEmpty()) {
            List<Record> records = null;
            Map<String, Object> map = new HashedMap(1);
            List<String> csnsArr = new ArrayList<>(1);
            // Each id becomes its own repeated query parameter: [5, 7] gives "csns=5" and
            // "csns=7", which the next line joins as "csns=5&csns=7" to append after "?".
            csns.forEach(elem -> csnsArr.add("csns=" + elem));
            String csnsStr = StringUtils.arrayToDelimitedString(csnsArr.toArray(), "&");
            // The only entry of the map handed to RestSender.get; the ids themselves travel in the
            // URL.
            map.put("data-type", "current");
            try {
                LOGGER.debug(">>>>getCurrentAlarmDetail csns is {}", JsonUtils.toJson(csns));
                String responseString
                        = RestSender.get(CURRENT_ALARM_DETAIL_URL + "?" + csnsStr, map, String.class);
                records = JsonUtil.fromJson(responseString, "{0}<{1}>", List.class, Record.class);
            } catch (ServiceException e) {
                LOGGER.error(">>>>getCurrentAlarmCsns ServiceException:");
            }
            return records;
        } else {
            LOGGER.warn("the csns param is null");
            return new ArrayList<>();
        }
    }

    /**
     * Unlike the current-alarm lookup, the whole list is serialized to one JSON string and sent as
     * the single parameter csnsWithOccurUtc through RestfulProxy.get. There is no empty-input
     * shortcut, and a ServiceException yields null.
     */
    public List<Record> getHistoryAlarmDetail(List<AlarmCsnWithOccurUtc> alarmCsnWithOccurUtcList) {
        List<Record> records = null;
        String csnsStr = JsonUtil.toJson(alarmCsnWithOccurUtcList);
        try {
            LOGGER.info(">>>>getHistoryAlarmDetail csns is {}", JsonUtils.toJson(alarmCsnWithOccurUtcList));
            RestfulParametes restParametes = new RestfulParametes();
            restParametes.put("csnsWithOccurUtc", csnsStr);
            RestfulResponse response = RestfulProxy.get(HISTORY_ALARM_DETAIL_URL, restParametes);
            String responseString = response.getResponseContent();
            records = JsonUtil.fromJson(responseString, "{0}<{1}>", List.class, Record.class);
        } catch (ServiceException e) {
            LOGGER.error(">>>>getHistoryAlarmDetail ServiceException:", e);
        }
        return records;
    }

    /**
     * Runs two OLAP queries against URL_FOR_DRUID for the same window and nodeB IP, one for SCTP
     * and one for GTP flows, and merges their results. If a query throws, the NewModelResponse
     * created before the call is kept. The HashSet drops repeated ids, so the returned list has no
     * defined order.
     */
    public List<String> getNodebRelatedFlowIds(long startTime, long endTime, String nodebIp) {
        Set<String> flowIds = new HashSet<>(1);
        com.syberel.ifit.model.NewModelRequest requestSctpEntity = createRequest(startTime, endTime, nodebIp, "sctp");
        com.syberel.ifit.model.NewModelRequest requestGtpEntity = createRequest(startTime, endTime, nodebIp, "gtp");

        NewModelResponse responseSctp = new NewModelResponse();
        NewModelResponse responseGtp = new NewModelResponse();
        try {
            responseSctp = RestSender.postParamWithBody(URL_FOR_DRUID, requestSctpEntity, NewModelResponse.class);
        } catch (ServiceException e) {
            LOGGER.error("query NodebRelatedSctpFlowIds data error", e);
        }

        try {
            responseGtp = RestSender.postParamWithBody(URL_FOR_DRUID, requestGtpEntity, NewModelResponse.class);
        } catch (ServiceException e) {
            LOGGER.error("query NodebRelatedGtpFlowIds data error", e);
        }

        List<NewModelResult> resultList = responseSctp.getResultSet();
        // Appends the GTP results into the list held by responseSctp instead of into a new list.
        resultList.addAll(responseGtp.getResultSet());
        for (NewModelResult newModelResult : resultList) {
            // Reads only the first row of each result and only its inventory map, where the "id"
            // property requested in createRequest is expected.
            Map<String, String> inv = newModelResult.getRows().get(0).getInventory();
            // Results with no id add "", which the set keeps only once.
            flowIds.add(inv.getOrDefault("id", ""));
        }
        return new ArrayList<>(flowIds);
    }

    /**
     * Any flowType containing "gtp" selects the GTP OLAP type; every other value, including
     * "sctp", selects the SCTP type.
     */
    private com.syberel.ifit.model.NewModelRequest createRequest(long startTime, long endTime, String nodebIp, String flowType) {
        com.syberel.ifit.model.NewModelRequest requestEntity = new com.syberel.ifit.model.NewModelRequest();
        if (flowType.contains("gtp")) {
            requestEntity.setType("TINYF_OLAP_MOBILECARRIER_GTPFLOW_MIN1");
        } else {
            requestEntity.setType("TINYF_OLAP_MOBILECARRIER_SCTPFLOW_MIN1");
        }
        List<String> propertiesForFlow = new ArrayList<>();
        // The only property requested, and the one getNodebRelatedFlowIds reads from each row's
        // inventory.
        propertiesForFlow.add("id");

        requestEntity.setProperties(propertiesForFlow);
        requestEntity.setStartTime(startTime);
        requestEntity.setEndTime(endTime);

        requestEntity.setFilter(constructFilter(nodebIp));
        return requestEntity;
    }

    /**
     * Matches flows whose source or destination node IP is nodebIp. The criteria refers to the
     * expressions by id, so "exp_1" and "exp_2" must match the ids set below.
     */
    private Filter constructFilter(String nodebIp) {
        Condition invCondition = new Condition();
        invCondition.setCriteria("exp_1 or exp_2");

        String value = String.format("('%s')", nodebIp);
        com.syberel.ifit.model.Expression invExpression = new com.syberel.ifit.model.Expression();
        invExpression.setId("exp_1");
        invExpression.setName("srcNodeIp");
        invExpression.setOperator("in");
        invExpression.setValue(value);
        com.syberel.ifit.model.Expression invExpression1 = new com.syberel.ifit.model.Expression();
        invExpression1.setId("exp_2");
        invExpression1.setName("dstNodeIp");
        invExpression1.setOperator("in");
        invExpression1.setValue(value);

        List<com.syberel.ifit.model.Expression> invExpressionList = new ArrayList<>();
        invExpressionList.add(invExpression);
        invExpressionList.add(invExpression1);
        invCondition.setCondList(invExpressionList);

        Filter filter = new Filter();
        filter.setInvFilter(invCondition);
        return filter;
    }
}
