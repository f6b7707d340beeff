/*
 * Implements KPI subscription and KPI switching against platform REST services. sendKpisubscribe
 * posts a subscription and returns the raw response string, which serves as the task id.
 * waitSubscribeResult polls that task through queryKpiSubscriptionResult every 3 seconds until
 * progress reaches 1 or about 480 seconds pass, and turns failures or timeouts into FAILURE
 * results for all node ids. enableKpi posts IP-domain switches directly and posts other domains
 * through post. post first resolves the NE's forwarding group with two GET calls, the NE record
 * and then the MRB group map, to set an XX-Forward-Filter header. The class holds only constants,
 * and headers are built fresh for each call.
 */
package com.syberel.ifit.proxy;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.AnlyStringUtils;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.analyzer.util.restful.HttpRestClient;
import com.syberel.ifit.config.pool.model.KPISwitchList;
import com.syberel.ifit.config.pool.model.ResultInfo;
import com.syberel.ifit.config.util.TaskDeployUtil;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.sqmipranservice.model.KpiSubscriptionInput;
import com.syberel.sqmipranservice.model.KpiSubscriptionResult;
import com.syberel.sqmipranservice.model.ResResult;
import com.sun.javafx.binding.StringFormatter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 设备KPI订阅/使能接口Proxy实现类。<br/>
 */
@Component
public class KpiConfigProxyImpl implements KpiConfigProxy {
    private static final Logger LOGGER = LoggerFactory.getLogger(KpiConfigProxyImpl.class);

    /**
     * userAgentProperty
     **/
    private static final String USER_AGENT = "User-Agent";

    /**
     * contentTypeProperty
     **/
    private static final String CONTENT_TYPE = "Content-Type";

    /**
     * applicationType
     **/
    private static final String APPLICATION_JSON = "application/json;charset=UTF-8";

    /**
     * ipNESecurityService
     **/
    private static final String IP_NE_SECURITY_SERVICE = "IpNeSecurityService";

    /**
     * XX-Forward-Filter
     **/
    private static final String XX_FORWARD_FILTER = "XX-Forward-Filter";

    /**
     * "/rest/svc/neam/v2/nes/"
     */
    private static final String REST_SVC_NEAM_V_2_NES = "/rest/svc/neam/v2/nes/";

    /**
     * "/"
     */
    private static final String SPLIT = "/";

    /**
     * "/rest/mrb/v1/getrestgroupinfo"
     */
    private static final String REST_MRB_V_1_GETRESTGROUPINFO = "/rest/mrb/v1/getrestgroupinfo";

    /**
     * "filter=group,value=mrbservice,policy=prefer"
     */
    private static final String XX_FORWARD_FILTER_VALUE = "filter=group,value=mrbservice,policy=prefer";

    /**
     * int initialCapacityTem = 10
     */
    private static final int INITIAL_CAPACITY_TEM = 10;

    /**
     * "="
     */
    private static final String EQUAL = "=";

    /**
     * "XX-Forward-Filter"
     */
    private static final String XX_FORWARD_FILTER_NAME = "XX-Forward-Filter";

    /**
     * "filter=group,value=%s, policy=limit"
     */
    private static final String XX_FORWARD_FILTER_VALUE_MACRO = "filter=group,value=%s, policy=limit";

    /**
     * 订阅结果进度达到1表示任务完成
     */
    private static final int KPI_SUBSCRIBE_FINISH_PROGRESS = 1;

    /**
     * 等待订阅结果的总时长，毫秒
     */
    private static final int KPI_SUBSCRIBE_RESULT_WAIT_TOTAL_MILLI = 480000;

    /**
     * 等待订阅结果休眠的间隔，毫秒
     */
    private static final int KPI_SUBSCRIBE_RESULT_WAIT_INTERVAL_MILLI = 3000;

    /**
     * Fills the resource type id into URL_KPI_SUBSCRIBE and posts the input as the body. The
     * response body is returned as a plain string without parsing, and the elapsed time is logged.
     * An AnlyServiceException from the post propagates to the caller.
     */
    @Override
    public String sendKpisubscribe(String resTypeId, KpiSubscriptionInput kpiSubscriptionInput) throws AnlyServiceException {
        LOGGER.warn("[sendKpisubscribe] req={}", JsonUtils.toJson(kpiSubscriptionInput));
        String subscribeUrl = String.format(Locale.ROOT, ConfigURLConstant.URL_KPI_SUBSCRIBE, resTypeId);
        long startTime = System.currentTimeMillis();
        String response = HttpRestClient.postParamWithBody(subscribeUrl, kpiSubscriptionInput, String.class);
        long usedTime = System.currentTimeMillis() - startTime;
        LOGGER.warn("[sendKpisubscribe] resp is: {} used time = {}ms", JsonUtils.toJson(response), usedTime);
        return response;
    }

    @Override
    public List<ResResult> waitSubscribeResult(List<String> nodeIds, String taskId) {
        // Without a task id there is nothing to poll, so every node id is reported as FAILURE at
        // once.
        if (AnlyStringUtils.isEmpty(taskId)) {
            return TaskDeployUtil.buildResResult(nodeIds, DeployStepStateEnum.FAILURE.getValue(), DeployStepStateEnum.FAILURE.getValue());
        }
        long startMili = System.currentTimeMillis();
        long currentMili = startMili;
        // Elapsed time is compared using the timestamp taken just before each pause. With 3000 ms
        // pauses and a 480000 ms budget, that allows roughly 160 queries plus their own run time
        // before the loop gives up.
        while (currentMili - startMili < KPI_SUBSCRIBE_RESULT_WAIT_TOTAL_MILLI) {
            try {
                KpiSubscriptionResult kpiSubscriptionResult = queryKpiSubscriptionResult(taskId);
                // Progress is compared with exactly 1, so any other value, including partial
                // progress, leads to another pause and poll.
                if (kpiSubscriptionResult.getProgress() == KPI_SUBSCRIBE_FINISH_PROGRESS) {
                    return kpiSubscriptionResult.getResResults();
                } else {
                    currentMili = System.currentTimeMillis();
                    Thread.sleep(KPI_SUBSCRIBE_RESULT_WAIT_INTERVAL_MILLI);
                }
            } catch (AnlyServiceException | InterruptedException e) {
                LOGGER.error("Wait kpi subscribe result by task Id = {} has exception = ", taskId, e);
                // Restores the interrupt flag so code further up the stack can still see that the
                // thread was interrupted.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                // A failed query or an interrupt stops polling at once, and every node id gets
                // FAILURE instead of any partial result.
                return TaskDeployUtil.buildResResult(nodeIds, DeployStepStateEnum.FAILURE.getValue(), DeployStepStateEnum.FAILURE.getValue());
            }
        }
        LOGGER.error("Wait kpi subscriber result by taskId = {} timeout", taskId);
        // This is reached only when the wait budget runs out without progress ever equal to 1.
        return TaskDeployUtil.buildResResult(nodeIds, DeployStepStateEnum.FAILURE.getValue(), DeployStepStateEnum.FAILURE.getValue());
    }

    @Override
    public ResultInfo enableKpi(String domainType, String nativeId, KPISwitchList enable) throws AnlyServiceException {
        // Only "ip", compared case-insensitively, goes through HttpRestClient without a group
        // header, and nativeId is ignored there. Any other value, including null, goes through
        // post, where nativeId selects the forwarding group.
        if ("ip".equalsIgnoreCase(domainType)) {
            return HttpRestClient.postParamWithBody(ConfigURLConstant.URL_KPI_ENABLE, enable, ResultInfo.class);
        } else {
            return post(ConfigURLConstant.URL_KPI_ENABLE_PTN, nativeId, enable);
        }
    }

    /**
     * GETs the progress endpoint for the task, parses the body into KpiSubscriptionResult and logs
     * the elapsed time. An AnlyServiceException from the GET reaches waitSubscribeResult.
     */
    private KpiSubscriptionResult queryKpiSubscriptionResult(String taskId) throws AnlyServiceException {
        LOGGER.warn("[queryKpiSubscriptionResult] req taskId={}", taskId);
        String subscribeUrl = String.format(Locale.ROOT, ConfigURLConstant.URL_KPI_QUERY_SUBSCRIPTION_RESULT, taskId);
        long startTime = System.currentTimeMillis();
        RestfulResponse restfulResponse = HttpRestClient.get(subscribeUrl);
        String restfulContent = restfulResponse.getResponseContent();
        KpiSubscriptionResult response = JsonUtils.fromJson(restfulContent, KpiSubscriptionResult.class);
        long usedTime = System.currentTimeMillis() - startTime;
        LOGGER.warn("[queryKpiSubscriptionResult] resp is: {} used time = {}ms", JsonUtils.toJson(response), usedTime);
        return response;
    }

    /**
     * Sends reqModel as JSON with headers from genCommonRestfulParametes. It returns the parsed
     * ResultInfo only for status 200 with a non-empty body. A non-200 status, an empty body or a
     * ServiceException is logged and yields a new, empty ResultInfo instead.
     */
    protected ResultInfo post(String reqURL, String neID, Object reqModel) {
        RestfulParametes parameters = genCommonRestfulParametes(neID);
        try {
            parameters.setRawData(JsonUtils.toJson(reqModel));
            RestfulResponse restResp = RestfulFactory.getRestInstance().post(reqURL, parameters);
            if (restResp.getStatus() != 200) {
                LOGGER.error("Requst Url failed, URL={}, status:{}", reqURL, restResp.getStatus());
            } else {
                String result = restResp.getResponseContent();
                LOGGER.debug("Result == {}", result);
                if (StringUtils.isEmpty(result)) {
                    LOGGER.error("result is null");
                } else {
                    return JsonUtils.fromJson(result, ResultInfo.class);
                }
            }
        } catch (ServiceException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return new ResultInfo();
    }

    /**
     * rest/operation/ifit/XXX 使用，需要将FDN转换成id
     *
     * @param fdnID ip:ne=xxx
     * @return xxx
     */
    private String fdn2Id(String fdnID) {
        // For example, "ip:ne=1024" splits on "=" into "ip:ne" and "1024" and returns "1024"; with
        // several "=" only the second segment is kept. Empty or null values, and values without
        // "=", come back unchanged.
        if (!StringUtils.isEmpty(fdnID) && fdnID.contains(EQUAL)) {
            return fdnID.split(EQUAL)[1];
        } else {
            return fdnID;
        }
    }

    /**
     * Every request gets the user agent and JSON content type, and the forwarding header is added
     * only when a group name was resolved. That resolution costs two extra GET calls per post. For
     * example, group g1 gives "filter=group,value=g1, policy=limit".
     */
    private RestfulParametes genCommonRestfulParametes(String neID) {
        RestfulParametes parameters = new RestfulParametes();
        HashMap<String, String> idmapHeader = new HashMap<>(INITIAL_CAPACITY_TEM);
        idmapHeader.put(USER_AGENT, IP_NE_SECURITY_SERVICE);
        idmapHeader.put(CONTENT_TYPE, APPLICATION_JSON);
        String neGroupID = getGroupId(fdn2Id(neID));
        if (!StringUtils.isEmpty(neGroupID)) {
            idmapHeader.put(XX_FORWARD_FILTER, StringFormatter.format(XX_FORWARD_FILTER_VALUE_MACRO, neGroupID).getValue());
        }
        parameters.setHeaderMap(idmapHeader);
        return parameters;
    }

    /**
     * Reads the NE record and passes its ownertype and ownerhandle to the MRB group lookup. An
     * empty id, a non-200 status, or an IO or service exception ends in an empty string, which
     * makes genCommonRestfulParametes leave out the forwarding header.
     */
    private String getGroupId(String neID) {
        if (StringUtils.isEmpty(neID)) {
            return "";
        }
        String path = REST_SVC_NEAM_V_2_NES + neID;
        RestfulParametes parameters = new RestfulParametes();
        try {
            HashMap<String, String> idmapHeader = new HashMap<>(INITIAL_CAPACITY_TEM);
            idmapHeader.put(USER_AGENT, IP_NE_SECURITY_SERVICE);
            parameters.setHeaderMap(idmapHeader);
            RestfulResponse restResp = RestfulFactory.getRestInstance().get(path, parameters);
            if (restResp.getStatus() == 200) {
                String result = restResp.getResponseContent();
                LOGGER.debug("Result == {}", result);
                ObjectMapper mapper = new ObjectMapper();
                JsonNode jsonObj = mapper.readTree(result);
                if (jsonObj != null) {
                    return getRestGroupByMRBProcHandle(jsonObj.get("ownertype").asText(), jsonObj.get("ownerhandle").asText());
                }
                LOGGER.error("mapper.readTree2(result) is null");
            } else {
                LOGGER.error("Requst Url failed, URL={}, status:{}", path, restResp.getStatus());
            }
        } catch (IOException | ServiceException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return "";
    }


    /**
     * Fetches the MRB group map with the fixed prefer filter from getRestfulParametes and searches
     * it for the key "procId/procHandle". A non-200 status or an exception yields an empty string.
     */
    private String getRestGroupByMRBProcHandle(String procId, String procHandle) {
        try {
            RestfulParametes parameters = getRestfulParametes();
            LOGGER.debug("Rest Url = {}", REST_MRB_V_1_GETRESTGROUPINFO);
            RestfulResponse restResp = RestfulFactory.getRestInstance().get(REST_MRB_V_1_GETRESTGROUPINFO, parameters);
            if (restResp.getStatus() == 200) {
                return analisis(restResp, procId + SPLIT + procHandle);
            } else {
                LOGGER.error("Requst Url failed, {}, status:{}", REST_MRB_V_1_GETRESTGROUPINFO, restResp.getStatus());
            }
        } catch (IOException | ServiceException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return "";
    }

    /**
     * Expects "groupmap" shaped as procId -> {procHandle -> groupName} and returns the first group
     * whose "procId/procHandle" equals key, else an empty string. For example, key "5/7" matches
     * entry "5" -> {"7": "g1"} and returns "g1".
     */
    private String analisis(RestfulResponse restResp, String key) throws IOException {
        String result = restResp.getResponseContent();

        LOGGER.debug("Result = {}", result);
        ObjectMapper mapper = new ObjectMapper();
        // The body is parsed twice, and this first parse only checks whether the tree is null.
        if (null == mapper.readTree(result)) {
            LOGGER.error("mapper.readTree(result) is null");
            return "";
        }
        JsonNode groupProcIdMap = mapper.readTree(result).get("groupmap");

        Iterator<Map.Entry<String, JsonNode>> elements = groupProcIdMap.fields();
        while (elements.hasNext()) {
            Map.Entry<String, JsonNode> node = elements.next();
            String strProcId = node.getKey();
            // Negative procIds are logged and skipped before their handles are scanned. The match
            // below compares the raw key text, so "05" would not match "5".
            if (Integer.parseInt(strProcId) < 0) {
                LOGGER.error("loadMRBRestInfoFromImap response procId < 0, procid is {}", strProcId);
                continue;
            }
            JsonNode procHandleMap = node.getValue();
            Iterator<Map.Entry<String, JsonNode>> procHandleMapElements = procHandleMap.fields();
            while (procHandleMapElements.hasNext()) {
                Map.Entry<String, JsonNode> nodeChild = procHandleMapElements.next();
                String strPorcHandle = nodeChild.getKey();
                String groupName = nodeChild.getValue().asText();
                if (key.equals(strProcId + SPLIT + strPorcHandle)) {
                    return groupName;
                }
            }
        }
        return "";
    }

    /**
     * These headers route the MRB call with policy=prefer to the mrbservice group, unlike the
     * per-NE limit filter built in genCommonRestfulParametes.
     */
    private RestfulParametes getRestfulParametes() {
        RestfulParametes parameters = new RestfulParametes();
        HashMap<String, String> idmapHeader = new HashMap<>(INITIAL_CAPACITY_TEM);
        idmapHeader.put(USER_AGENT, IP_NE_SECURITY_SERVICE);
        idmapHeader.put(CONTENT_TYPE, APPLICATION_JSON);
        idmapHeader.put(XX_FORWARD_FILTER_NAME, XX_FORWARD_FILTER_VALUE);
        parameters.setHeaderMap(idmapHeader);
        return parameters;
    }
}
