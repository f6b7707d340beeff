/*
 * Sends IFIT measurement configuration to remote REST endpoints and turns each reply into a map of
 * result entries keyed by their objectId. Static instance create and delete both go through one
 * helper that posts a JSON body and parses the reply. A measure-type change first looks up the
 * stored monitor by the request's key fields and sends the change only when exactly one monitor
 * matches and its original mode is e2e; after a successful reply it writes the new mode to the
 * related stored monitors. Global enable/disable and node-id deployment post typed inputs and
 * collect their results the same way. Subscription calls resolve node entities and hand collection
 * start, progress, status and deletion to UniInstanceMgrService.
 */
package com.syberel.srv.network.ifit;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.CollectionOperResult;
import com.syberel.sqmipranservice.model.ConfigItem;
import com.syberel.sqmipranservice.model.DetailStatus;
import com.huawei.cloudsop.sqmipranservice.model.FlowInstanceInputInfo;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.huawei.cloudsop.sqmipranservice.model.IfitResultInfo;
import com.syberel.sqmipranservice.model.IfitResultPara;
import com.huawei.cloudsop.sqmipranservice.model.InstancePara;
import com.huawei.cloudsop.sqmipranservice.model.ModifyFlowInstanceInputInfo;
import com.syberel.sqmipranservice.model.NodeID;
import com.huawei.cloudsop.sqmipranservice.model.OperFlowInstanceInput;
import com.syberel.ifit.config.pool.model.ResultPara;
import com.syberel.sqmipranservice.model.SetIFitGlobalInput;
import com.huawei.cloudsop.sqmipranservice.model.SetIFitGlobalOutput;
import com.syberel.sqmipranservice.model.SetIFitGlobeInputInfo;
import com.syberel.sqmipranservice.model.SetIFitNodeIDInput;
import com.syberel.sqmipranservice.model.SetIFitNodeIDInputInfo;
import com.huawei.cloudsop.sqmipranservice.model.SetIFitNodeIDOutput;
import com.huawei.cloudsop.sqmipranservice.model.SubscribeCfgRequest;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.ifit.config.dao.Srv6VpnMonitorDao;
import com.syberel.sqmipranservice.model.Srv6VpnMonitorInfo;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ifit服务实现类
 */
@Component
public class IfitInstanceService {
    /**
     * Package-private endpoint shared by the global enable and disable calls; they differ only in
     * the ifitState value they send.
     */
    static final String URL_CONFIG_IFIT_SET_GLOBAL = "/rest/operations/ifit/set-globe-ifit";

    private static final Logger LOGGER = LoggerFactory.getLogger(IfitInstanceService.class);

    /**
     * Relative path handed to RestSender.postParamWithBody by createIfitInstance; the delete and
     * modify paths below are used the same way.
     */
    private static final String IP_SRV6_CREATE_INSTANCE_URL =
            "/rest/nemgr_vmf/v1/ifit/createStaticInstance";

    private static final String IP_SRV6_DELETE_INSTANCE_URL =
            "/rest/nemgr_vmf/v1/ifit/deleteStaticInstance";

    private static final String IP_SRV6_MODIFY_INSTANCE_URL =
            "/rest/nemgr_vmf/v1/ifit/modifyStaticInstance";

    private static final String URL_IFIT_SET_NODE_ID = "/rest/operations/ifit/set-node-id";

    /**
     * Sent as ifitState by deloyGlobalIfit; PARAM_IFIT_DISABLE is sent by undeloyGlobalIfit.
     */
    private static final String PARAM_IFIT_ENABLE = "Enable";

    private static final String PARAM_IFIT_DISABLE = "Disable";

    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes; the create, delete and modify posts pass it, the
     * global switch posts repeat the same literal, and the node-id post uses the overload without
     * a timeout.
     */
    private static final int TIME_OUT = 5 * 60 * 1000;

    /**
     * Used only by the subscription methods at the end of the class.
     */
    @Autowired
    private UniInstanceMgrService uniInstanceMgrService;

    /**
     * Turns requested node ids into Node entities before collection is started.
     */
    @Autowired
    private EntityAppService entityAppService;

    /**
     * Used both to check the stored monitor before a measure-mode change and to persist the new
     * mode afterwards.
     */
    @Autowired
    private Srv6VpnMonitorDao srv6VpnMonitorDao;

    /**
     * 创建IFIT测量任务
     */
    public Map<String, IfitResultPara> createIfitInstance(
            List<FlowInstanceInputInfo> flowInstanceInputInfos) {
        // Create and delete both wrap the list in OperFlowInstanceInput; only the URL passed to
        // sendReqest2NeMgr differs.
        OperFlowInstanceInput createFlowInstancInput = new OperFlowInstanceInput();
        createFlowInstancInput.setInput(flowInstanceInputInfos);
        LOGGER.warn("create instances, the request is :{}", JsonUtil.toJson(createFlowInstancInput));
        // The map is empty when the reply is empty, cannot be parsed, or the post throws
        // ServiceException.
        Map<String, IfitResultPara> resultParaMap = sendReqest2NeMgr(IP_SRV6_CREATE_INSTANCE_URL, createFlowInstancInput);
        LOGGER.warn("SRv6 create instance , the response is : {}", JsonUtil.toJson(resultParaMap));
        return resultParaMap;
    }

    /**
     * 删除IFIT测量任务
     */
    public Map<String, IfitResultPara> deleteIfitInstance(
            List<FlowInstanceInputInfo> flowInstanceInputInfos) {
        OperFlowInstanceInput createFlowInstancInput = new OperFlowInstanceInput();
        createFlowInstancInput.setInput(flowInstanceInputInfos);
        LOGGER.warn("delete instances, the request is :{}", JsonUtil.toJson(createFlowInstancInput));
        Map<String, IfitResultPara> resultParaMap = sendReqest2NeMgr(IP_SRV6_DELETE_INSTANCE_URL, createFlowInstancInput);
        LOGGER.warn("SRv6 delete instance , the response is : {}", JsonUtil.toJson(resultParaMap));
        return resultParaMap;
    }

    /**
     * 修改IFIT测量类型任务
     */
    public Map<String, IfitResultPara> modifyIfitType(HttpContext context, IfitConfigReq ifitConfigReqs) {
        // Only the first config item is used; an empty list returns an empty map without any
        // lookup or remote call.
        List<ConfigItem> list = ifitConfigReqs.getConfigItems();
        if (list.isEmpty()) {
            LOGGER.error("Request config items is null");
            return new HashMap<>();
        }

        // This one parameter map feeds both the monitor lookup and the request fields
        // (srcNodeRssuuid, instanceName, direction, locatorMaskLen, locatorAddr, srcInterfaceId,
        // testType).
        Map<String, String> map = list.get(0).getItemParams();

        // The DAO queries take a list of key maps, so the single map is wrapped in a one-element
        // list.
        List<Map<String, String>> querrymaps = new ArrayList<>();
        querrymaps.add(map);

        LOGGER.warn("querrymaps are {}", JsonUtil.toJson(querrymaps));

        List<Srv6VpnMonitorInfoDb> exsixtMonitors = srv6VpnMonitorDao.querySrv6MonitorsByFiveKeys(querrymaps);

        boolean isValid = isValid(exsixtMonitors);
        // Built before the check because its neId is also the result key in the skip path below.
        ModifyFlowInstanceInputInfo modifyFlowInstanceInputInfo = structModifyRequest(map);

        Map<String, IfitResultPara> resultParaMap = new HashMap<>();
        // When the lookup does not give exactly one e2e monitor, nothing is sent and the database
        // is not touched, yet a success entry (error code 0, "Success.") is returned. Example: two
        // matching monitors give {neId: Success.}, the same shape a real success has.
        if (!isValid) {
            IfitResultPara ifitResultPara = new IfitResultPara();
            ifitResultPara.setObjectId(map.get("srcNodeRssuuid"));
            ifitResultPara.setDesc("Success.");
            ifitResultPara.setErrorCode(0);
            resultParaMap.put(modifyFlowInstanceInputInfo.getNeId(), ifitResultPara);
            return resultParaMap;
        }
        resultParaMap = modifyIfitInstance(modifyFlowInstanceInputInfo);
        // The DB update runs only if the reply has an entry keyed by the neId whose desc is
        // exactly "Success."; reply entries are keyed by objectId, so the device must report the
        // neId as the objectId.
        if (resultParaMap.containsKey(modifyFlowInstanceInputInfo.getNeId()) &&
                "Success.".equals(resultParaMap.get(modifyFlowInstanceInputInfo.getNeId()).getDesc())) {
            //下发成功后更新数据库
            List<Srv6VpnMonitorInfoDb> updateMonitors = new ArrayList<>();
            String currentMeasurMode = modifyFlowInstanceInputInfo.getInstancePara().getTestType();
            // A second lookup through querySrv6MonitorsByKeys; every monitor it returns gets the
            // new mode, not only the one checked by isValid.
            List<Srv6VpnMonitorInfoDb> relationMonitors = srv6VpnMonitorDao.querySrv6MonitorsByKeys(querrymaps);
            for (Srv6VpnMonitorInfoDb exsixtMonitor : relationMonitors) {
                // valueOf needs testType to be exactly the name of a MeasureModeEnum constant,
                // such as e2e.
                exsixtMonitor.setCurrentMeasureMode(Srv6VpnMonitorInfo.MeasureModeEnum.valueOf(currentMeasurMode));
                updateMonitors.add(exsixtMonitor);
            }
            // All collected monitors are persisted in one DAO call.
            srv6VpnMonitorDao.updateCurrentMeasureMode(updateMonitors);
        }
        return resultParaMap;
    }

    /**
     * 检查是否唯一匹配到 monitor，且其原始测量方式为 e2e
     */
    public static boolean isValid(List<Srv6VpnMonitorInfoDb> exsixtMonitors) {
        boolean check;
        // A null or empty lookup result means no monitor matches the key fields, so the change is
        // rejected.
        if (CollectionUtils.isEmpty(exsixtMonitors)) {
            LOGGER.error("It looks like something went wrong. Wu-yuan-zu can't get monitor.");
            check = false;
        } else if (exsixtMonitors.size() > 1) {
            LOGGER.error("It looks like something went wrong. Wu-yuan-zu get more than one monitor.");
            check = false;
        } else {
            Srv6VpnMonitorInfoDb monitorInfoDb = exsixtMonitors.get(0);
            Srv6VpnMonitorInfo.MeasureModeEnum originMeasureMode = monitorInfoDb.getOriginMeasureMode();
            // Only a monitor whose original mode is e2e may have its mode changed here; a null
            // original mode also gives false.
            check = Srv6VpnMonitorInfo.MeasureModeEnum.e2e == originMeasureMode;
            if (!check) {
                LOGGER.warn("the monitor whose original measureMode is trace can't be modified by event from pipeline, {}. ", JsonUtil.toJson(monitorInfoDb));
            }
        }
        return check;
    }

    /**
     * 构建修改 SRv6 测量方式请求
     */
    private ModifyFlowInstanceInputInfo structModifyRequest(Map<String, String> map) {
        // The create and delete interface lists are empty and operFields holds only measureMode,
        // so the request asks to change the measure mode alone.
        ModifyFlowInstanceInputInfo modifyFlowInstanceInputInfo = new ModifyFlowInstanceInputInfo();
        modifyFlowInstanceInputInfo.setNeId(map.get("srcNodeRssuuid"));
        modifyFlowInstanceInputInfo.setInstanceName(map.get("instanceName"));
        modifyFlowInstanceInputInfo.setCreateInterfaces(new ArrayList<>());
        modifyFlowInstanceInputInfo.setDeleteInterfaces(new ArrayList<>());
        ArrayList<String> operFields = new ArrayList<>(Collections.singleton("measureMode"));
        modifyFlowInstanceInputInfo.setOperFields(operFields);

        InstancePara instancePara = new InstancePara();
        instancePara.setDirection(map.get("direction"));
        // Address family, interval 1 and the delay and loss switches are fixed here whatever the
        // incoming map holds.
        instancePara.setPeerAddrFamily("ipv4");
        instancePara.setLocatorMaskLen(map.get("locatorMaskLen"));
        instancePara.setPeerLocatorAddr(map.get("locatorAddr"));
        instancePara.setInterval(1);
        //默认开启丢包/时延开关
        instancePara.setDelayMeasuer("enable");
        instancePara.setLostMeasure("enable");
        List<String> interfaceList = new ArrayList<>();
        // The bind list always has one entry, taken from srcInterfaceId; if that key is absent the
        // entry is null.
        interfaceList.add(map.get("srcInterfaceId"));
        instancePara.setBindInterface(interfaceList);
        // modifyIfitType reads this testType back after a successful reply as the mode to store.
        instancePara.setTestType(map.get("testType"));

        modifyFlowInstanceInputInfo.setInstancePara(instancePara);
        return modifyFlowInstanceInputInfo;
    }

    /**
     * 下发修改IFIT测量任务请求
     */
    public Map<String, IfitResultPara> modifyIfitInstance(ModifyFlowInstanceInputInfo modifyFlowInstanceInputInfo) {
        LOGGER.warn("modify instances, the request is :{}", JsonUtil.toJson(modifyFlowInstanceInputInfo));
        Map<String, IfitResultPara> resultParaMap = new HashMap<>();
        // Serialized again for the body; it is the same JSON that was logged just above.
        String request = JsonUtil.toJson(modifyFlowInstanceInputInfo);
        try {
            String result = RestSender.postParamWithBody(IP_SRV6_MODIFY_INSTANCE_URL, request, String.class, TIME_OUT);
            LOGGER.warn("Send request to danzhan, and the result is : {}", result);
            // An empty reply yields an empty map, so modifyIfitType's success check fails and no
            // database update happens.
            if (result == null || result.isEmpty()) {
                return new HashMap<>();
            }
            IfitResultInfo resultInfo = JsonUtil.fromJson(result, IfitResultInfo.class);
            // Entries sharing an objectId overwrite each other, so the last one wins.
            for (IfitResultPara resultPara : resultInfo.getResultPara()) {
                resultParaMap.put(resultPara.getObjectId(), resultPara);
            }
        } catch (ServiceException e) {
            LOGGER.error("Send request to danzhan error.", e);
        }
        LOGGER.warn("SRv6 modify instance , the response is : {}", JsonUtil.toJson(resultParaMap));
        return resultParaMap;
    }

    /**
     * Shared by create and delete: posts the serialized input with the five-minute timeout and
     * keys the parsed result entries by objectId.
     */
    private Map<String, IfitResultPara> sendReqest2NeMgr(String url, OperFlowInstanceInput flowInstancInput) {
        String request = JsonUtil.toJson(flowInstancInput);
        LOGGER.warn("the instances is :{}", request);
        Map<String, IfitResultPara> resultParaMap = new HashMap<>();
        try {
            String result = RestSender.postParamWithBody(url, request, String.class, TIME_OUT);
            LOGGER.warn("Send request to danzhan, and the result is : {}", result);
            if (result == null || result.isEmpty()) {
                return resultParaMap;
            }
            IfitResultInfo resultInfo = JsonUtil.fromJson(result, IfitResultInfo.class);
            // Guards against a reply that parses to null, returning the empty map instead.
            if (resultInfo == null) {
                return resultParaMap;
            }
            for (IfitResultPara resultPara : resultInfo.getResultPara()) {
                resultParaMap.put(resultPara.getObjectId(), resultPara);
            }
        } catch (ServiceException e) {
            LOGGER.error("Send request to danzhan error.", e);
        }
        return resultParaMap;
    }

    /**
     * 下发 ifit，部署全局 IFIT 开关
     */
    public Map<String, ResultPara> deloyGlobalIfit(List<String> nodeids) {

        // A null or empty list returns null rather than an empty map, so callers must handle both.
        if (CollectionUtils.isEmpty(nodeids)) {
            LOGGER.error("nodes is null, build SetIFitGlobalInput failed.");
            return null;
        }
        Map<String, ResultPara> result = new HashMap<>();
        try {
            SetIFitGlobalInput input = new SetIFitGlobalInput();
            SetIFitGlobeInputInfo setIFitGlobeInputInfo = new SetIFitGlobeInputInfo();
            setIFitGlobeInputInfo.setIfitState(PARAM_IFIT_ENABLE);
            setIFitGlobeInputInfo.setNeList(nodeids);

            input.setInput(setIFitGlobeInputInfo);
            LOGGER.warn("delploy globalIfit, send request to danzhan, the request is {}", JsonUtil.toJson(input));
            // RestSender deserializes the reply directly into SetIFitGlobalOutput.
            SetIFitGlobalOutput setIFitGlobalOutput = RestSender.postParamWithBody(IfitInstanceService.URL_CONFIG_IFIT_SET_GLOBAL,
                    input, SetIFitGlobalOutput.class, 5 * 60 * 1000);
            LOGGER.warn("delploy globalIfit, the respose of danzhan is {}", JsonUtil.toJson(setIFitGlobalOutput));
            List<ResultPara> resultPara = setIFitGlobalOutput.getOutput().getResultInfo().getResultPara();
            // One entry per objectId; a repeated objectId keeps the later entry.
            resultPara.forEach(e -> result.put(e.getObjectId(), e));
        } catch (ServiceException e) {
            LOGGER.error("deloy global Ifit failed.", e);
        }

        return result;
    }


    /**
     * 卸载 Ifit，去使能 IFIT 全局开关
     */
    public Map<String, ResultPara> undeloyGlobalIfit(List<String> nodeids) {
        // Same null return for a null or empty list as deloyGlobalIfit.
        if (CollectionUtils.isEmpty(nodeids)) {
            LOGGER.error("nodeid is null, build SetIFitGlobalInput failed.");
            return null;
        }
        Map<String, ResultPara> result = new HashMap<>();
        try {
            SetIFitGlobalInput input = new SetIFitGlobalInput();
            SetIFitGlobeInputInfo setIFitGlobeInputInfo = new SetIFitGlobeInputInfo();
            // The only difference from deloyGlobalIfit: the switch is set to Disable.
            setIFitGlobeInputInfo.setIfitState(PARAM_IFIT_DISABLE);
            setIFitGlobeInputInfo.setNeList(nodeids);

            input.setInput(setIFitGlobeInputInfo);
            LOGGER.warn("undelploy globalIfit, send request to danzhan, the request is {}", JsonUtil.toJson(input));
            SetIFitGlobalOutput setIFitGlobalOutput = RestSender.postParamWithBody(IfitInstanceService.URL_CONFIG_IFIT_SET_GLOBAL,
                    input, SetIFitGlobalOutput.class, 5 * 60 * 1000);
            LOGGER.warn("undelploy globalIfit, the respose of danzhan is {}", JsonUtil.toJson(setIFitGlobalOutput));
            List<ResultPara> resultPara = setIFitGlobalOutput.getOutput().getResultInfo().getResultPara();
            resultPara.forEach(e -> result.put(e.getObjectId(), e));
        } catch (ServiceException e) {
            LOGGER.error("deloy global Ifit failed", e);
        }

        return result;
    }


    /**
     * 下发 ifit node-id
     */
    public Map<String, ResultPara> deloyIfitNodeId(List<NodeID> nodeIDs) {

        // Null or empty input returns null, as in the global switch methods.
        if (CollectionUtils.isEmpty(nodeIDs)) {
            LOGGER.error("nodes is null, build SetIFitGlobalInput failed.");
            return null;
        }
        Map<String, ResultPara> result = new HashMap<>();
        try {
            SetIFitNodeIDInput setIfitNodeIdInput = new SetIFitNodeIDInput();
            SetIFitNodeIDInputInfo setIfitNodeIdInputInfo = new SetIFitNodeIDInputInfo();

            setIfitNodeIdInput.setInput(setIfitNodeIdInputInfo);

            setIfitNodeIdInputInfo.setNodeList(nodeIDs);

            LOGGER.warn("delploy ifit node-id, send request to danzhan, the request is {}", JsonUtil.toJson(setIfitNodeIdInput));
            // No timeout argument is passed here, unlike the other posts.
            SetIFitNodeIDOutput setIfitNodeIdOutput = RestSender.postParamWithBody(IfitInstanceService.URL_IFIT_SET_NODE_ID,
                    setIfitNodeIdInput, SetIFitNodeIDOutput.class);
            LOGGER.warn("delploy ifit node-id, send request to danzhan, the request is {}", JsonUtil.toJson(setIfitNodeIdOutput));
            List<ResultPara> resultPara = setIfitNodeIdOutput.getOutput().getResultInfo().getResultPara();
            // Result entries are keyed by objectId, as in the global switch methods.
            resultPara.forEach(e -> result.put(e.getObjectId(), e));
        } catch (ServiceException e) {
            LOGGER.error("deloyIfitNodeId failed.", e);
        }

        return result;
    }

    /**
     * 下发订阅任务
     */
    public CollectionOperResult deloySubscribe(SubscribeCfgRequest subscribeCfgRequest) {
        // The result stays null if entity lookup or collection start throws ServiceException.
        LOGGER.warn("delploy subscribe, send request to nanxiang, the request is {}", JsonUtil.toJson(subscribeCfgRequest));
        CollectionOperResult result = null;
        try {
            List<String> reqNodeIds = subscribeCfgRequest.getNodes();
            // Fixed entity type descriptor for the lookup; the app, solution and resource type
            // strings are passed as they stand.
            EntityTypeDto entityTypeDto = EntityTypeDto.builder()
                    .app("5GIDN")
                    .solution("MobileCarrier")
                    .objectClazz(Node.class)
                    .resourceType("Node").build();
            // The returned list, not the requested ids, decides which nodes are sent.
            List<Node> nodes = entityAppService.findByIds(reqNodeIds, entityTypeDto);
            List<Node> sendNodes = new ArrayList<>(nodes.size());
            //去掉型号中的空格
            for (Node node : nodes) {
                // Removes every space character from the subtype, e.g. "A B 1" becomes "AB1";
                // other whitespace such as tabs is left in place. The returned Node objects
                // themselves are changed.
                node.setDetailDeviceSubType(node.getDetailDeviceSubType().replaceAll(" ", ""));
                sendNodes.add(node);
            }
            // The request's extendProperties are passed through unchanged with the cleaned nodes.
            result = uniInstanceMgrService.startCollection(sendNodes,
                    subscribeCfgRequest.getExtendProperties());
            LOGGER.warn("delploy subscribe, send request to nanxiang, and the reponse  is {}", JsonUtil.toJson(result));
        } catch (ServiceException e) {
            LOGGER.error("subscription failed: {}", e);
        }
        return result;
    }

    /**
     * 获取优图下发进度
     */
    public String getSubscribeProgress(String taskid) {
        // Delegates to the collection manager, using the task id returned when collection was
        // started.
        return uniInstanceMgrService.getProgress4InstanceId(taskid);
    }

    /**
     * 获取优图下发结果
     */
    public Map<String, DetailStatus> getSubscribeResult(String taskid) {
        // Returns the per-entry DetailStatus map for the task straight from the collection
        // manager.
        return uniInstanceMgrService.getInstAllStatus(taskid);
    }

    /**
     * 取消优图订阅
     */
    public CollectionOperResult undeloySubscribe(String nodeid, String instanceId) {
        // Delegates removal; deleteCollector receives the instance id first, then the node id.
        return uniInstanceMgrService.deleteCollector(instanceId, nodeid);
    }
}
