/*
 * Sends iFIT, ESQM, deep-hash, VPN-sampling, EP-learning and static flow instance requests to
 * other REST services and returns their replies, parsed where needed. Most methods make one
 * HttpRestClient post to a fixed path, log the request and the reply (often with elapsed
 * milliseconds), and return the typed result unchanged. The static instance create, modify and
 * delete calls go through MultiRestClient to one NE UUID and parse the content of the response
 * detail. Setting the iFIT global state or node IDs depends on JudgeSceneUtil.isSuper(): in the
 * super scene nodes are grouped by owner ID and one forwarded request is sent per owner, with the
 * per-node result maps merged; otherwise one direct post is made. The class holds no mutable
 * state, only constants.
 */
package com.syberel.ifit.proxy;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.sqmipranservice.model.DeepHashResultInfo;
import com.huawei.cloudsop.sqmipranservice.model.GlobalAttributeCfgMulti;
import com.huawei.cloudsop.sqmipranservice.model.ModifyFlowInstanceInputInfo;
import com.huawei.cloudsop.sqmipranservice.model.OperFlowInstanceInput;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.analyzer.util.restful.HttpRestClient;
import com.huawei.sqm.southapi.forward.model.ForwardRequest;
import com.huawei.sqm.southapi.forward.service.RestForwardProxy;
import com.huawei.sqm.southapi.forward.setting.RestForwardDefine;
import com.huawei.sqm.southapi.forward.utils.JudgeSceneUtil;
import com.huawei.sqm.southapi.forward.utils.NEOwnerIDUtil;
import com.huawei.u2020.u2020ipcommon.multirest.MultiRestClient;
import com.huawei.u2020.u2020ipcommon.multirest.model.MethodEnum;
import com.huawei.u2020.u2020ipcommon.multirest.model.Response;
import com.huawei.u2020.u2020ipcommon.multirest.model.ResponseDetail;
import com.syberel.ifit.config.pool.model.EsqmAgeTimeInput;
import com.syberel.ifit.config.util.MultiRestUtil;
import com.syberel.ifit.model.MonitorConfig;
import com.syberel.ifit.model.NeConfigItemModel;
import com.syberel.ifit.model.TaskConfigResult;
import com.syberel.sqmipranservice.model.ConfigEsqmGlobalOutput;
import com.syberel.sqmipranservice.model.ConfigEsqmIpFiltersInput;
import com.syberel.sqmipranservice.model.ConfigEsqmIpFiltersOutput;
import com.syberel.sqmipranservice.model.EsqmGlobalInput;
import com.syberel.sqmipranservice.model.EsqmIpFilterOper;
import com.syberel.sqmipranservice.model.InquireEpLearningInput;
import com.syberel.sqmipranservice.model.InquireEpLearningResult;
import com.syberel.sqmipranservice.model.InquireIFitGlobalInput;
import com.syberel.sqmipranservice.model.InquireIFitGlobalResult;
import com.syberel.sqmipranservice.model.InquireIFitNodeIDInput;
import com.syberel.sqmipranservice.model.InquireIFitNodeIDOutput;
import com.syberel.sqmipranservice.model.NodeID;
import com.syberel.ifit.config.pool.model.ResultInfo;
import com.syberel.ifit.config.pool.model.ResultPara;
import com.syberel.sqmipranservice.model.SetEpLearningInput;
import com.syberel.sqmipranservice.model.SetEpLearningOutput;
import com.syberel.sqmipranservice.model.SetIFitGlobalInput;
import com.syberel.sqmipranservice.model.SetIFitNodeIDInput;
import com.syberel.sqmipranservice.model.VPNSamplingInput;
import com.syberel.sqmipranservice.model.VPNSamplingOutput;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * the config proxy's implementation
 */
@Service
public class ConfigProxyImpl implements ConfigProxy {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigProxyImpl.class);
    // 协议 enable
    private static final String PARAM_IFIT_ENABLE = "Enable";

    // 协议 disable
    private static final String PARAM_IFIT_DISABLE = "Disable";

    // 下发iFIT全局配置
    private static final String IFIT_SET_GLOBAL = "/rest/svc/sqm-network/v1/ifit/nodes/actions/globaldeploy";

    // 下发iFIT全局解除配置
    private static final String IFIT_UNSET_GLOBAL = "/rest/svc/sqm-network/v1/ifit/nodes/actions/globalundeploy";

    // 下发iFIT节点标识
    private static final String SET_NODE_ID = "/rest/svc/sqm-network/v1/ifit/nodes/actions/node-id";
    /**
     * Equals 300000 and is passed as the timeout only for the direct (non-super) global deploy and
     * undeploy post; read as milliseconds, it is five minutes.
     */
    private static final int TIME_OUT = 5 * 60 * 1000;

    /**
     * send the config request. configFeature is added in the request url; a timed out request is retried once
     *
     * @param config  the instance create param
     * @param configFeature the config feature type
     * @return the task config result
     * @throws ServiceException when the request fails
     */
    @Override
    public TaskConfigResult sendConfiguration(MonitorConfig config,
                                              String configFeature)
            throws ServiceException {
        // Allows at most one retry: the first timeout sets this flag and loops once more, and a
        // second timeout falls through to the error path.
        boolean retried = false;
        LOGGER.warn("[ConfigInstance]: configFeature: {}, configRequest: {}", configFeature,
                JsonUtil.toJson(config));
        // The loop exits only by returning a response or by throwing, so there are at most two
        // attempts in all.
        while (true) {
            try {
                // The feature becomes the last path segment, so a configFeature of "abc" posts to
                // /rest/uniconfigadapterservice/v1/configuration/abc.
                String url = String.format("/rest/uniconfigadapterservice/v1/configuration/%s", configFeature);
                TaskConfigResult response = HttpRestClient.postParamWithBody(url, config, TaskConfigResult.class);
                LOGGER.warn("[ConfigInstance]: configFeature response is: {}", JsonUtil.toJson(response));
                // A per-NE item counts as failed when its item-to-status map has any entries.
                List<NeConfigItemModel> neConfigItemStatus = response.getNeConfigItemStatus();
                if (CollectionUtils.isNotEmpty(neConfigItemStatus)) {
                    for (NeConfigItemModel model : neConfigItemStatus) {
                        // An NE whose map is null or empty is skipped and leaves the overall
                        // status untouched.
                        if (MapUtils.isEmpty(model.getConfigItem2StatusMap())) {
                            continue;
                        }
                        // One non-empty map anywhere forces the whole response status to false.
                        // The status is never set to true here, so without such items it stays as
                        // the service returned it.
                        response.setStatus(false);
                    }
                }
                return response;
            } catch (ServiceException e) {
                // Only a ServiceException whose direct cause is a TimeoutException is retried. Any
                // other cause, or a timeout on the retry, goes to the error branch below.
                if (e.getCause() instanceof TimeoutException) {
                    LOGGER.warn("[ConfigInstance]: sendConfigRequestToUniConfig time out.");
                    if (!retried) {
                        LOGGER.warn("[ConfigInstance]: try one more time.");
                        retried = true;
                        continue;
                    }
                }
                LOGGER.error("[ConfigInstance]: sendConfigRequestToUniConfig failed", e);
                // The new exception carries only the text of e.toString(), not the original
                // exception as its cause.
                throw new ServiceException(e.toString());
            }
        }
    }

    /**
     * Posts the modify body to the given NE UUID through MultiRestClient and parses the reply into
     * ResultInfo. When no response detail is produced it returns null, unlike delete and create,
     * which return an empty ResultInfo, so callers must check for null. Content that is blank
     * raises a ServiceException.
     */
    @Override
    public ResultInfo sendModifyConfiguration(ModifyFlowInstanceInputInfo modifyFlowInstancInputInfo,
                                              String neUUID) throws ServiceException {
        LOGGER.warn("[ConfigInstance]: Modify configFeature: {}, configRequest: {}", modifyFlowInstancInputInfo,
                JsonUtil.toJson(modifyFlowInstancInputInfo));

        Optional<Response> responseOptional = MultiRestClient.INSTANCE.syncSendSpecifiedRest(MethodEnum.POST,
                "/rest/nemgr_v8ptn/v1/ifit/modifyStaticInstance", neUUID, JsonUtil.toJson(modifyFlowInstancInputInfo),
                false);
        // MultiRestUtil reduces the optional multi-response to a single detail. A null detail is
        // treated as no answer from the API.
        ResponseDetail detail = MultiRestUtil.getMultiResponseDetail(responseOptional);
        if (detail == null) {
            LOGGER.error("static flow modify api return empty,response={}", JsonUtil.toJson(responseOptional));
            return null;
        }
        String responseContent = detail.getResponseContent();
        LOGGER.warn("[ConfigInstance]: configFeature detail is: {}", JsonUtil.toJson(detail));
        // isNotBlank also rejects content made only of whitespace, so such content ends in the
        // exception below rather than a parse attempt.
        if (StringUtils.isNotBlank(responseContent)) {
            return JsonUtil.fromJson(responseContent, ResultInfo.class);
        }
        throw new ServiceException("modify Configuration failed!");
    }

    /**
     * Wraps the filter operations into the input field of a ConfigEsqmIpFiltersInput and posts it
     * to the fixed ESQM IP filter path. The typed reply is returned as given.
     */
    @Override
    public ConfigEsqmIpFiltersOutput sendEsqmWhiteListConfiguration(List<EsqmIpFilterOper> esqmIpFilterOpers,
                                                                    String neId) throws ServiceException {
        LOGGER.warn("[sendEsqmWhiteListConfiguration] req={}", JsonUtil.toJson(esqmIpFilterOpers));
        LOGGER.error("[sendEsqmWhiteListConfiguration] send to IP url={},request={}，neid ={}",
                "/rest/nemgr_vmf/v1/esqm/configEsqmIpFilters", JsonUtil.toJson(esqmIpFilterOpers), neId);
        ConfigEsqmIpFiltersInput input = new ConfigEsqmIpFiltersInput();
        input.setInput(esqmIpFilterOpers);

        ConfigEsqmIpFiltersOutput response =
                HttpRestClient.postParamWithBody("/rest/nemgr_vmf/v1/esqm/configEsqmIpFilters", input,
                        ConfigEsqmIpFiltersOutput.class);
        LOGGER.error("[sendEsqmWhiteListConfiguration] send to IP,response={}", JsonUtil.toJson(response));
        return response;
    }

    /**
     * Posts the ESQM global input and returns the typed reply. The wall-clock time of the call is
     * logged: a start of 1000 ms and an end of 1250 ms are logged as 250ms.
     */
    @Override
    public ConfigEsqmGlobalOutput sendEsqmGlobalConfiguration(EsqmGlobalInput esqmGlobalInput) throws  ServiceException{
        LOGGER.warn("[sendEsqmGlobalConfiguration] req={}", JsonUtil.toJson(esqmGlobalInput));
        long startTime = System.currentTimeMillis();
        ConfigEsqmGlobalOutput response =
                HttpRestClient.postParamWithBody("/rest/operations/ifit/esqm-global-config", esqmGlobalInput,
                        ConfigEsqmGlobalOutput.class);
        long usedTime = System.currentTimeMillis() - startTime;
        LOGGER.warn("[sendEsqmGlobalConfiguration] resp is: {} used time = {}ms", JsonUtil.toJson(response),
                usedTime);
        return response;
    }

    /**
     * Unlike the other ESQM calls, this one receives the raw reply string. A ServiceException is
     * logged with its HTTP code and turned into a freshly constructed ResultInfo instead of being
     * thrown, so callers see a failed call only through that object's default fields.
     */
    @Override
    public com.syberel.ifit.config.pool.model.ResultInfo sendEsqmSctpAgeTime(EsqmAgeTimeInput esqmAgeTimeInput)
            throws ServiceException {
        LOGGER.warn("[sendEsqmSctpAgentTime] req={}", JsonUtil.toJson(esqmAgeTimeInput));
        String response = "";
        try {
            response = HttpRestClient.postParamWithBody("/rest/nemgr_vmf/v1/esqm/configEsqmAgeTime",
                    esqmAgeTimeInput, String.class);
        } catch (ServiceException e) {
            LOGGER.error("sendEsqmSctpAgeTime ServiceException code:{}", e.getHttpCode(), e);
            return new com.syberel.ifit.config.pool.model.ResultInfo();
        }
        LOGGER.warn("[sendEsqmSctpAgentTime] resp is: {}", response);
        // On success the reply text is parsed with JsonUtils rather than JsonUtil, which the rest
        // of this class uses.
        return JsonUtils.fromJson(response, com.syberel.ifit.config.pool.model.ResultInfo.class);
    }
    /**
     * Posts the deep-hash global attribute config to the load-balance path and returns the typed
     * reply, logging it with the elapsed milliseconds measured around the post.
     */
    @Override
    public DeepHashResultInfo sendDeepHashGlobalConfiguration(
        GlobalAttributeCfgMulti deepHashGlobalInput) throws AnlyServiceException {
        LOGGER.warn("[sendDeepHashGlobalConfiguration] req={}", JsonUtils.toJson(deepHashGlobalInput));
        long startTime = System.currentTimeMillis();
        DeepHashResultInfo response =
            HttpRestClient.postParamWithBody("/rest/nemgr_vmf/v1/loadbalance/configGlobalCfg", deepHashGlobalInput,
                DeepHashResultInfo.class);
        long usedTime = System.currentTimeMillis() - startTime;
        LOGGER.warn("[sendDeepHashGlobalConfiguration] resp is: {} used time = {}ms", JsonUtils.toJson(response),
            usedTime);
        return response;
    }
    /**
     * Posts the VPN sampling input and returns the typed output, with the same request, reply and
     * timing logs as the other timed calls.
     */
    @Override
    public VPNSamplingOutput sendVpnSamplingConfiguration(VPNSamplingInput vpnSamplingInput) throws AnlyServiceException{
        LOGGER.warn("[sendVpnSamplingConfiguration] req = {}", JsonUtil.toJson(vpnSamplingInput));
        long startTime = System.currentTimeMillis();
        VPNSamplingOutput vpnSamplingOutput =
                HttpRestClient.postParamWithBody("/rest/operations/ifit/esqm-vpn-sampling", vpnSamplingInput,
                        VPNSamplingOutput.class);
        long usedTime = System.currentTimeMillis() - startTime;
        LOGGER.warn("[sendVpnSamplingConfiguration] resp is: {} used time = {}ms", JsonUtil.toJson(vpnSamplingOutput),usedTime);
        return vpnSamplingOutput;
    }

    /**
     * Posts the EP learning settings and returns the typed output. Request and reply are logged at
     * info level instead of warn.
     */
    @Override
    public SetEpLearningOutput sendSetEpLearning(SetEpLearningInput setEpLearningInput) throws AnlyServiceException{
        LOGGER.info("[sendSetEpLearning] req = {}", JsonUtil.toJson(setEpLearningInput));
        long startTime = System.currentTimeMillis();
        SetEpLearningOutput setEpLearningOutput =
            HttpRestClient.postParamWithBody("/rest/operations/ifit/set-ep-learning", setEpLearningInput,
                SetEpLearningOutput.class);
        long usedTime = System.currentTimeMillis() - startTime;
        LOGGER
            .info("[sendSetEpLearning] resp is: {} used time = {}ms", JsonUtil.toJson(setEpLearningOutput), usedTime);
        return setEpLearningOutput;
    }

    /**
     * Posts the EP learning query and returns the typed result, logging the reply and the elapsed
     * time at info level.
     */
    @Override
    public InquireEpLearningResult sendInquireEpLearning(InquireEpLearningInput inquireEpLearningInput) throws AnlyServiceException{
        LOGGER.info("[sendInquireEpLearning] req = {}", JsonUtil.toJson(inquireEpLearningInput));
        long startTime = System.currentTimeMillis();
        InquireEpLearningResult inquireEpLearningResult = HttpRestClient.postParamWithBody(
            "/rest/operations/ifit/inquire-ep-learning", inquireEpLearningInput, InquireEpLearningResult.class);
        long usedTime = System.currentTimeMillis() - startTime;
        LOGGER.info("[sendInquireEpLearning] resp is: {} used time = {}ms", JsonUtil.toJson(inquireEpLearningResult),
            usedTime);
        return inquireEpLearningResult;
    }

    /**
     * Only the NE list of the input is sent as the body. The iFIT state only chooses between the
     * deploy and the undeploy path.
     */
    @Override
    public Map<String, ResultPara> sendSetIfitGlobal(SetIFitGlobalInput setIFitGlobalInput) throws AnlyServiceException{
        LOGGER.warn("[sendSetIfitGlobal] req = {}", JsonUtil.toJson(setIFitGlobalInput));
        List<String> nodeids = setIFitGlobalInput.getInput().getNeList();
        String url =  null;
        // The comparison is exact and case-sensitive: "Enable" selects the deploy path and
        // "Disable" the undeploy path.
        if (setIFitGlobalInput.getInput().getIfitState().equals(PARAM_IFIT_ENABLE)){
            url = IFIT_SET_GLOBAL;
        } else if(setIFitGlobalInput.getInput().getIfitState().equals(PARAM_IFIT_DISABLE)){
            url = IFIT_UNSET_GLOBAL;
        }
        // The scene decides the transport: the super scene forwards per owner, and otherwise one
        // direct post carries all nodes.
        if (JudgeSceneUtil.isSuper()) {
            return sendSetIfitGlobalForSuper(nodeids,url);
        }
        return sendSetIfitGlobalForIP(nodeids,url);
    }

    /**
     * Groups the node IDs by owner ID, forwards one POST per owner, and merges the per-node
     * results into one map. For example, ne1 and ne2 owned by o1 and ne3 owned by o2 produce two
     * requests, with bodies [ne1, ne2] and [ne3].
     */
    private Map<String, ResultPara> sendSetIfitGlobalForSuper(List<String> nodeids, String url) throws AnlyServiceException {
        Map<String, String> commonuuidOwnerIDMap = NEOwnerIDUtil.getOwnerIdMapByCommonUUIds(nodeids);
        final Map<String, List<String>> ownerIdNodeMap = new HashMap<>();
        // Inverts the node-to-owner map into owner-to-nodes lists. computeIfAbsent creates each
        // list on the owner's first node.
        commonuuidOwnerIDMap.entrySet().stream().forEach(entry -> {
            ownerIdNodeMap.computeIfAbsent(entry.getValue(), key -> new ArrayList<>()).add(entry.getKey());
        });
        Map<String, ResultPara> resultParaMap = new HashMap<>();
        for (Map.Entry<String, List<String>> entry: ownerIdNodeMap.entrySet()) {
            try {
                // The forwarded body is the JSON array of that owner's node IDs, sent to the
                // deploy or undeploy path chosen by the caller.
                String result = RestForwardProxy.forwardRequest(entry.getKey(),
                        ForwardRequest.newForwardRequest(RestForwardDefine.RestMethod.POST, url,
                                JsonUtil.toJson(entry.getValue()), null),
                        String.class);
                // The type pattern with Map, String and ResultPara parses the reply as Map<String,
                // ResultPara>. putAll lets a later owner's entry overwrite an earlier one with the
                // same key.
                resultParaMap.putAll(JsonUtil.fromJson(result, "{0}<{1}, {2}> ",
                        new Class<?>[]{Map.class, String.class, ResultPara.class}));
            } catch (ServiceException e) {
                // The first failing owner aborts the loop, and results merged from earlier owners
                // are not returned.
                throw new AnlyServiceException(e);
            }
        }
        return resultParaMap;
    }

    /**
     * Sends all node IDs in one post with the five-minute TIME_OUT. A null reply gives an empty
     * map rather than an exception.
     */
    private Map<String, ResultPara> sendSetIfitGlobalForIP(List<String> nodeids, String url) throws AnlyServiceException {
        String restfulResponse = HttpRestClient.postParamWithBody(url, nodeids, TIME_OUT);
        Map<String, ResultPara> resultParaMap = new HashMap<>();
        if (restfulResponse == null) {
            return resultParaMap;
        }

        resultParaMap = JsonUtil.fromJson(restfulResponse, "{0}<{1}, {2}> ",
                new Class<?>[]{Map.class, String.class, ResultPara.class});
        LOGGER.warn("[sendSetIfitGlobal] resp = {}", JsonUtil.toJson(resultParaMap));
        return resultParaMap;
    }

    /**
     * Posts the iFIT global query and returns the typed result, logging it and the elapsed
     * milliseconds at info level.
     */
    @Override
    public InquireIFitGlobalResult sendInquireIfitGlobal(InquireIFitGlobalInput inquireIFitGlobalInput) throws AnlyServiceException{
        LOGGER.info("[sendInquireIfitGlobal] req = {}", JsonUtil.toJson(inquireIFitGlobalInput));
        long startTime = System.currentTimeMillis();
        InquireIFitGlobalResult inquireIFitGlobalResult =
            HttpRestClient.postParamWithBody("/rest/operations/ifit/inquire-globe-ifit", inquireIFitGlobalInput,
                InquireIFitGlobalResult.class);
        long usedTime = System.currentTimeMillis() - startTime;
        LOGGER.info("[sendInquireIfitGlobal] resp is: {} used time = {}ms", JsonUtil.toJson(inquireIFitGlobalResult),
            usedTime);
        return inquireIFitGlobalResult;
    }

    /**
     * Takes the NodeID list from the input and, as with the global setting, forwards per owner in
     * the super scene or posts directly otherwise. Both paths return results keyed as the services
     * send them.
     */
    @Override
    public Map<String, ResultPara> sendSetNodeId(SetIFitNodeIDInput setIfitNodeIdInput) throws AnlyServiceException{
        LOGGER.warn("sendSetNodeId request={}", JsonUtil.toJson(setIfitNodeIdInput));
        List<NodeID> nodeIds = setIfitNodeIdInput.getInput().getNodeList();
        if (JudgeSceneUtil.isSuper()) {
            return sendSetNodeIdForSuper(nodeIds);
        }
        return handleForIP(nodeIds);
    }

    /**
     * Posts the serialized NodeID list to the node-id path with HttpRestClient.post, without the
     * explicit TIME_OUT used for the global deploy. It reads the body from the RestfulResponse and
     * returns an empty map when there is no response.
     */
    private Map<String, ResultPara> handleForIP(List<NodeID> nodeIds) throws AnlyServiceException {
        RestfulResponse restfulResponse = HttpRestClient.post(SET_NODE_ID, JsonUtil.toJson(nodeIds));
        Map<String, ResultPara> result4NodeId = new HashMap<>();
        if (restfulResponse == null) {
            return result4NodeId;
        }
        result4NodeId =
                JsonUtil.fromJson(restfulResponse.getResponseContent(), "{0}<{1}, {2}>",
                        new Class<?>[]{Map.class, String.class, ResultPara.class});
        return result4NodeId;
    }

    /**
     * Same owner grouping as the global setting, but the items are whole NodeID objects keyed by
     * their NE ID, so each owner receives the full node entries it owns.
     */
    private Map<String, ResultPara> sendSetNodeIdForSuper(List<NodeID> nodeIds) throws AnlyServiceException {
        Map<String, String> commonuuidOwnerIDMap = NEOwnerIDUtil.getOwnerIdMapByCommonUUIds(
                nodeIds.stream().map(NodeID::getNeId).collect(Collectors.toList()));
        // Presized to the node count, which is the largest number of distinct owners possible.
        final Map<String, List<NodeID>> ownerIdNodeMap = new HashMap<>(nodeIds.size());
        for (NodeID node: nodeIds) {
            // An NE ID missing from the owner map yields null, and HashMap accepts that as the key
            // of its own group.
            String ownerId = commonuuidOwnerIDMap.get(node.getNeId());
            ownerIdNodeMap.computeIfAbsent(ownerId, key -> new ArrayList<>()).add(node);
        }
        Map<String, ResultPara> result4NodeId = new HashMap<>();
        for (Map.Entry<String, List<NodeID>> entry: ownerIdNodeMap.entrySet()) {
            try {
                String result = RestForwardProxy.forwardRequest(entry.getKey(),
                        ForwardRequest.newForwardRequest(RestForwardDefine.RestMethod.POST, SET_NODE_ID,
                                JsonUtil.toJson(entry.getValue()), null),
                        String.class);
                // Merges each owner's Map<String, ResultPara> reply. Entries with equal keys are
                // overwritten by the owner processed later.
                result4NodeId.putAll(JsonUtil.fromJson(result, "{0}<{1}, {2}>",
                        new Class<?>[]{Map.class, String.class, ResultPara.class}));
            } catch (ServiceException e) {
                // Any forwarding failure stops processing of the remaining owners and discards the
                // partial results.
                throw new AnlyServiceException(e);
            }
        }
        return result4NodeId;
    }

    /**
     * Posts the node ID query and returns the typed output, logging the reply and the elapsed
     * milliseconds at info level.
     */
    @Override
    public InquireIFitNodeIDOutput sendInquireNodeId(InquireIFitNodeIDInput inquireIFitNodeIDInput) throws AnlyServiceException{
        LOGGER.info("sendInquireNodeId request={}", JsonUtil.toJson(inquireIFitNodeIDInput));
        long startTime = System.currentTimeMillis();
        InquireIFitNodeIDOutput inquireIFitNodeIDOutput = HttpRestClient.postParamWithBody(
            "/rest/operations/ifit/inquire-node-id", inquireIFitNodeIDInput, InquireIFitNodeIDOutput.class);
        long usedTime = System.currentTimeMillis() - startTime;
        LOGGER.info("sendInquireNodeId request end. response is: {}, used time = {}ms",
            JsonUtil.toJson(inquireIFitNodeIDOutput), usedTime);
        return inquireIFitNodeIDOutput;
    }

    /**
     * Posts the delete body to the given NE UUID through MultiRestClient. Having no response
     * detail gives an empty ResultInfo rather than null, non-empty content is parsed, and empty
     * content throws AnlyServiceException.
     */
    @Override
    public ResultInfo deleteInstance(OperFlowInstanceInput operFlowInstanceInput, String neUUID)
            throws AnlyServiceException {
        String deleteInput = JsonUtil.toJson(operFlowInstanceInput);
        LOGGER.warn("deleteVllInstance, input: {}, neId: {}", deleteInput, neUUID);
        Optional<Response> responseOptional = MultiRestClient.INSTANCE.syncSendSpecifiedRest(MethodEnum.POST,
                "/rest/nemgr_v8ptn/v1/ifit/deleteStaticInstance", neUUID, deleteInput, false);
        ResponseDetail detail = MultiRestUtil.getMultiResponseDetail(responseOptional);
        if (detail == null) {
            LOGGER.error("static flow delete api return empty,response={}", JsonUtil.toJson(responseOptional));
            return new ResultInfo();
        }
        String responseContent = detail.getResponseContent();
        LOGGER.warn("[ConfigInstance]: configFeature delete detail is: {}", JsonUtil.toJson(detail));
        // isNotEmpty, unlike the isNotBlank check in the modify call, lets whitespace-only content
        // through to the JSON parse.
        if (StringUtils.isNotEmpty(responseContent)) {
            return JsonUtil.fromJson(responseContent, ResultInfo.class);
        }
        throw new AnlyServiceException("delete Configuration failed!");

    }

    /**
     * Creates a static instance on the given NE UUID in the same way as deleteInstance: an empty
     * ResultInfo when there is no detail, parsed content when present, and AnlyServiceException on
     * empty content.
     */
    @Override
    public ResultInfo configInstance(OperFlowInstanceInput operFlowInstanceInput, String neUUID)
            throws AnlyServiceException {
        LOGGER.warn("sendVllConfiguration operFlowInstanceInput: {}", JsonUtil.toJson(operFlowInstanceInput));
        Optional<Response> responseOptional = MultiRestClient.INSTANCE.syncSendSpecifiedRest(MethodEnum.POST,
                "/rest/nemgr_v8ptn/v1/ifit/createStaticInstance", neUUID, JsonUtil.toJson(operFlowInstanceInput),
                false);
        ResponseDetail detail = MultiRestUtil.getMultiResponseDetail(responseOptional);
        if (detail == null) {
            LOGGER.error("create instance api return empty,response={}", JsonUtil.toJson(responseOptional));
            return new ResultInfo();
        }
        String responseContent = detail.getResponseContent();
        LOGGER.warn("[sendVllConfiguration]: create detail is: {}", JsonUtil.toJson(detail));
        if (StringUtils.isNotEmpty(responseContent)) {
            return JsonUtil.fromJson(responseContent, ResultInfo.class);
        }
        throw new AnlyServiceException("create Configuration failed!");
    }
}
