/*
 * Builds collection-instance requests for a collector management REST service from a list of
 * network nodes and a string parameter map, sends them, and wraps that service's delete and status
 * endpoints. startCollection drives the path: fillUniCollParam first fills the common settings
 * (app name, interval, output plugin, metric resource and indicator groups). It then adds per-node
 * CLI credentials, from a batch extended-parameter query for the "ptn" domain type or from
 * per-node login info plus a VRF lookup otherwise, and startUniCollector posts the result. Every
 * REST wrapper catches ServiceException, logs it and returns null, so callers must read null as a
 * failed call. The class keeps no mutable state, only constants.
 */
package com.syberel.srv.network.ifit;

import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sqmipranservice.model.BaseProtocolParam;
import com.huawei.cloudsop.sqmipranservice.model.CliProtocolParam;
import com.huawei.cloudsop.sqmipranservice.model.CollectInstanceParam;
import com.huawei.cloudsop.sqmipranservice.model.CollectMetric;
import com.huawei.cloudsop.sqmipranservice.model.CollectPlugin;
import com.syberel.sqmipranservice.model.CollectStatusInfo;
import com.syberel.sqmipranservice.model.CollectionOperResult;
import com.syberel.sqmipranservice.model.DetailStatus;
import com.huawei.cloudsop.sqmipranservice.model.InstaceStatus;
import com.huawei.cloudsop.sqmipranservice.model.InstanceAndRequestStatus;
import com.huawei.cloudsop.sqmipranservice.model.NeBaseInfo;
import com.huawei.cloudsop.sqmipranservice.model.NeInfoWithProtocol;
import com.huawei.cloudsop.sqmipranservice.model.NeProtocolInfo;
import com.huawei.cloudsop.sqmipranservice.model.PluginConfig;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.sqm.network.inventory.TerminalAccessProtocolParam;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.SqmSecurityUtils;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.srv.network.ifit.subscribe.ConfigMgr;
import com.syberel.srv.network.testmgr.util.NeInfoUtil;
import com.syberel.srv.network.testmgr.util.NeLoginInfoUtil;
import com.syberel.srv.network.testmgr.vo.ExtendBO;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Spring-managed singleton; since all fields are static constants, concurrent calls share nothing.
 */
@Component
public class UniInstanceMgrService {
    private static final Logger LOGGER = LoggerFactory.getLogger(UniInstanceMgrService.class);

    /**
     * Fallback output plugin id, used when the "pluginId" config map has no non-empty
     * "outputPlugin" entry.
     */
    private static final String OUT_COLLECT_PLUGIN_ID = "com.huawei.nce.collector.output.odae.ODAEStreamOutput";

    private static final String OUTPUT_PLUGIN = "outputPlugin";

    /**
     * Written over each CLI psKey in the request before the request object is logged.
     */
    private static final String PS_KEY_MASK = "******";


    /**
     * 删除指定实例下网元的某一资源的采集
     */
    private static final String DELETE_UNI_COLLECT_BY_RES_URL = "/rest/unicollectmanagerservice/v3/collection/{instanceId}/ne/{neUuid}/res/{neResId}";


    /**
     * 删除指定实例下整个网元的采集
     */
    private static final String DELETE_UNI_COLLECT_BY_NE_URL = "/rest/unicollectmanagerservice/v3/collection/{instanceId}/{neUuid}";

    /**
     * 查询指定采集实例的整体状态
     */
    private static final String PROGRESS_UNI_COLLECT_URL = "/rest/unicollectmanagerservice/v3/collection/{instanceId}/status";

    /**
     * 查询指定实例下的采集任务的状态信息
     */
    private static final String PROGRESS_ALL_UNI_COLLECT_URL = "/rest/unicollectmanagerservice/v3/collection/{instanceId}/status/all";

    /**
     * unicollector启用指标采集
     */
    private static final String START_UNI_COLLECT_URL = "/rest/unicollectmanagerservice/v3/collection";

    /**
     * Placeholder replaced with the collection instance id in every URL template; the neUuid and
     * neResId placeholders are written inline in the methods.
     */
    private static final String INSTANCEID = "{instanceId}";

    /**
     * 填充采集实例通用参数，如采集实例名，采集间隔等
     *
     * @param collectInstanceParam
     * @param extTerminalParam
     */
    private void fillUniCollCommParam(CollectInstanceParam collectInstanceParam,
                                      Map<String, String> extTerminalParam) {
        // Expects the keys appName, collectInterval, resource and indicatorGrps in
        // extTerminalParam; a missing or non-numeric collectInterval makes Integer.parseInt throw
        // NumberFormatException.
        collectInstanceParam.setAppName(extTerminalParam.get("appName"));
        collectInstanceParam.setCollectInterval(Integer.parseInt(extTerminalParam.get("collectInterval")));
        PluginConfig  pluginConfig = new PluginConfig();
        CollectPlugin collectPlugin = new CollectPlugin();
        // 从配置中读取unicollector的输出插件ID，
        // 如果读不到固定为OUT_COLLECT_PLUGIN_ID
        Map<String, String> pluginIds = ConfigMgr.getConfigMap("pluginId");
        // StringUtils.isEmpty treats both a missing key (null) and "" as unset, so either falls
        // back to the constant plugin id.
        collectPlugin.setId(StringUtils.isEmpty(pluginIds.get(OUTPUT_PLUGIN)) ? OUT_COLLECT_PLUGIN_ID :
                pluginIds.get(OUTPUT_PLUGIN));
        pluginConfig.setOutputPlugin(collectPlugin);
        collectInstanceParam.setPluginConfig(pluginConfig);
        CollectMetric collectMetric = new CollectMetric();
        collectMetric.setResource(extTerminalParam.get("resource"));
        // Comma split without trimming, e.g. "cpu,mem" gives ["cpu","mem"] but "cpu, mem" gives
        // ["cpu"," mem"]; Arrays.asList returns a fixed-size list.
        List<String> names = Arrays.asList(extTerminalParam.get("indicatorGrps").split(","));
        collectMetric.setNames(names);
        collectInstanceParam.setCollectMetric(collectMetric);
    }

    /**
     * 向unicollector下发采集请求
     *
     * @param collectInstanceParam
     *            unicollector采集参数
     * @return
     */
    private CollectionOperResult startUniCollector(CollectInstanceParam collectInstanceParam) {
        try {
            CollectionOperResult instanceResult =
                    RestSender.postParamWithBody(START_UNI_COLLECT_URL, collectInstanceParam,
                            CollectionOperResult.class);
            // 这里是要打印日志，对日志屏蔽敏感信息
            collectInstanceParam.getNeInfos().stream().map(NeInfoWithProtocol::getProtocolInfo)
                    .filter(Objects::nonNull)
                    .map(NeProtocolInfo::getCli).filter(Objects::nonNull)
                    .forEach(p -> p.setPsKey(PS_KEY_MASK));
            // The masking stream above runs after the POST, so the real keys were sent and only
            // the log shows the mask; the caller's collectInstanceParam is left holding masked
            // keys and cannot be re-sent as is.
            LOGGER.warn("send2UniCollector start Request is {} telemetry start result is {} ",
                    JsonUtil.toJson(collectInstanceParam), JsonUtil.toJson(instanceResult));
            return instanceResult;
        } catch (ServiceException e) {
            LOGGER.error(">>>>start send2UniCollector ServiceException:", e);
            // Null signals failure; startCollection hands it on unchanged.
            return null;
        }
    }

    /**
     * 删除指定采集实例下整个网元的采集
     *
     * @param collInstanceId
     *            unicollector采集实例id
     *
     * @param devUuid
     *            需要删除的设备UUID
     */
    public CollectionOperResult deleteCollector(String collInstanceId, String devUuid) {
        try {
            // Ids are inserted verbatim by string replacement without URL encoding, e.g. instance
            // "i1" and device "d9" give ".../collection/i1/d9".
            String uniCollectUrl = DELETE_UNI_COLLECT_BY_NE_URL.replace(INSTANCEID, collInstanceId)
                    .replace("{neUuid}", devUuid);
            CollectionOperResult operResult = RestSender.delete(uniCollectUrl, null,
                    CollectionOperResult.class);
            LOGGER.warn("telemetry delete result is {} ", JsonUtil.toJson(operResult));
            return operResult;
        } catch (ServiceException e) {
            LOGGER.error(">>>>delete send2UniCollector ServiceException:", e);
            return null;
        }
    }

    /**
     * unicollector删除指定采集实例的单个指标组采集
     *
     * @param collInstanceId
     *            unicollector部署id
     * @param neResId
     *            需要删除的指标组id
     */
    public CollectionOperResult deleteCollector(String collInstanceId, String neUuid, String neResId) {
        try {
            LOGGER.warn(">>>>send2UniCollector delete Request collInstanceId is {} neUuid is  {} neResId is {}",
                    collInstanceId, neUuid, neResId);
            // All three placeholders are replaced, e.g. ("i1","d9","r3") gives
            // ".../collection/i1/ne/d9/res/r3", removing only that resource's collection rather
            // than the whole device.
            String uniCollectUrl = DELETE_UNI_COLLECT_BY_RES_URL.replace(INSTANCEID, collInstanceId)
                    .replace("{neUuid}", neUuid).replace("{neResId}", neResId);
            CollectionOperResult operResult = RestSender.delete(uniCollectUrl, null,
                    CollectionOperResult.class);
            LOGGER.warn("telemetry delete result is {} ", JsonUtil.toJson(operResult));
            return operResult;
        } catch (ServiceException e) {
            LOGGER.error(">>>>send2UniCollector ServiceException:", e);
            return null;
        }
    }

    /**
     * 查询unicollector调用详细结果
     *
     * @param collectInstId
     *            unicollector部署id
     * @return
     */
    private InstanceAndRequestStatus getAllProgressByInstanceId(String collectInstId) {
        try {
            // The "/status/all" endpoint returns the instance status plus a per-task detail list;
            // getProgress4InstanceId and getInstAllStatus both read that list.
            String uniCollectUrl = PROGRESS_ALL_UNI_COLLECT_URL.replace(INSTANCEID, collectInstId);
            return RestSender.get(uniCollectUrl, null, InstanceAndRequestStatus.class);
        } catch (ServiceException e) {
            LOGGER.error(">>>>send2UniCollector ServiceException:", e);
            return null;
        }
    }

    /**
     * 填充网元的基础信息
     *
     * @param nodeEntity
     *            网元基础信息
     * @return
     */
    private NeBaseInfo getNeBaseInfo(Node nodeEntity) {
        // Builds base info from the node alone; the caller adds protocol info and domain-specific
        // fields afterwards.
        NeBaseInfo neBaseInfo = new NeBaseInfo();
        neBaseInfo.setUuid(nodeEntity.getId());
        // Group id, vendor and sysname are fixed values, not read from the node.
        neBaseInfo.setGroupId("default");
        neBaseInfo.setIp(nodeEntity.getManagementIp());
        neBaseInfo.setVendor(NeBaseInfo.VendorEnum.HUAWEI);
        String detailDeviceSubType = nodeEntity.getDetailDeviceSubType();
        // Product type is the text before the first "(", e.g. "ABC(X1)" gives "ABC"; with no "("
        // the whole string is kept. A null sub type throws NullPointerException.
        String[] deviceTypes = detailDeviceSubType.split("\\(");
        neBaseInfo.setProductType(deviceTypes[0]);
        // The real product version is preferred; the detail version is used only when the real one
        // is null or empty.
        String productVersion = StringUtils.isEmpty(nodeEntity.getRealProductVersion()) ?
                nodeEntity.getDetailProductVersion() : nodeEntity.getRealProductVersion();
        neBaseInfo.setProductVersion(productVersion);
        neBaseInfo.setSysname("sys");
        return neBaseInfo;
    }

    /**
     * 查询unicollector整体状态
     *
     * @param collectInstId
     *            unicollector部署id
     * @return
     */
    public InstaceStatus getProgressByInstanceId(String collectInstId) {
        try {
            LOGGER.warn(">>>>send2UniCollector get progress Request collInstanceId is {} ",
                    collectInstId);
            String uniCollectUrl = PROGRESS_UNI_COLLECT_URL.replace(INSTANCEID, collectInstId);
            // This endpoint returns only the instance-level status, without per-task details.
            InstaceStatus instaceStatus = RestSender.get(uniCollectUrl, null, InstaceStatus.class);
            LOGGER.warn("telemetry get progress result is {} ", JsonUtil.toJson(instaceStatus));
            return instaceStatus;
        } catch (ServiceException e) {
            LOGGER.error(">>>>send2UniCollector ServiceException:", e);
            return null;
        }
    }

    /**
     * 查询unicollector 整体采集状态
     *
     * @param collectInstId
     *            unicollector部署id
     * @return
     */
    public String getProgress4InstanceId(String collectInstId) {
        LOGGER.warn(">>>>send2UniCollector get progress Request collInstanceId is {} ", collectInstId);
        // Reduces the status to "OK", "NOK" or null, where null means the query itself failed.
        InstanceAndRequestStatus instaceStatus = getAllProgressByInstanceId(collectInstId);
        if (instaceStatus == null) {
            LOGGER.error("instaceStatus is null!");
            return null;
        }
        List<CollectStatusInfo.StatusEnum> finishOrRun =
                Arrays.asList(CollectStatusInfo.StatusEnum.RUNNING, CollectStatusInfo.StatusEnum.FINISHED);
        // An instance status of FAILED returns "OK" at once, without looking at the task details.
        if (CollectStatusInfo.StatusEnum.FAILED.equals(instaceStatus.getStatus())) {
            return "OK";
        } else {
            // Any status other than RUNNING, FINISHED or FAILED (checked above) returns "NOK".
            if (finishOrRun.contains(instaceStatus.getStatus())) {
                List<DetailStatus> detailStatuses = instaceStatus.getList();
                List<CollectStatusInfo.StatusEnum> innerStatus =
                        Arrays.asList(CollectStatusInfo.StatusEnum.RUNNING, CollectStatusInfo.StatusEnum.FAILED);
                // For a RUNNING or FINISHED instance, the first task whose status is not RUNNING
                // or FAILED gives "NOK". E.g. details [RUNNING, FINISHED] give "NOK", while
                // [RUNNING, FAILED] or an empty list give "OK".
                for (DetailStatus detailStatus : detailStatuses) {
                    if (!innerStatus.contains(detailStatus.getStatus())) {
                        return "NOK";
                    }
                }
                return "OK";
            } else {
                return "NOK";
            }
        }
    }

    /**
     * 获取每一个实例任务执行的状态
     * 返回uuid与状态的映射
     *
     * @param collectInstId
     *            unicollector部署id
     * @return
     */
    public Map<String, DetailStatus> getInstAllStatus(String collectInstId) {
        LOGGER.warn("Begin to get the status for instance {} ", collectInstId);
        InstanceAndRequestStatus instaceStatus = getAllProgressByInstanceId(collectInstId);
        // Returns an empty map rather than null when the query fails, so callers see the same
        // result for a failed query and for an instance with no tasks.
        Map<String, DetailStatus> result = new HashMap<>();
        if (instaceStatus == null) {
            LOGGER.error("instaceStatus is null!");
            return result;
        }
        List<DetailStatus> detailStatusList = instaceStatus.getList();
        if (CollectionUtils.isNotEmpty(detailStatusList)) {
            for (DetailStatus detailStatus : detailStatusList) {
                // Keyed by task uuid; if two details share a uuid, the later one overwrites the
                // earlier.
                result.put(detailStatus.getUuid(), detailStatus);
            }
        }
        LOGGER.warn("the instance status is , instance is {}， the result is {} ", collectInstId,
                JsonUtil.toJson(instaceStatus));
        return result;
    }

    /**
     * Builds one protocol entry per "ptn" node from extended parameters fetched in a single batch
     * query keyed by native id; the Set removes duplicate native ids before the query.
     */
    private void fillUniCollPtnParam(CollectInstanceParam collectInstanceParam,
                                     List<Node> nodes) {
        LOGGER.warn("Start to construct ptn node param!");
        List<NeInfoWithProtocol> neInfoWithProtocols = new ArrayList<>();
        Set<String> neNativeIdList = nodes.stream().map(Node::getNativeId).collect(Collectors.toSet());
        Map<String, ExtendBO> extendBOMap = NeInfoUtil.queryQXComParam(neNativeIdList);
        for (Node nodeEntity : nodes) {
            LOGGER.warn("nodeEntity getPhyNeId: {}, getLsrId: {}", nodeEntity.getPhyNeId(), nodeEntity.getLsrId());
            ExtendBO extendBO = extendBOMap.get(nodeEntity.getNativeId());
            CliProtocolParam cli = new CliProtocolParam();
            // The port is narrowed to int by a cast. The type string must equal an enum constant
            // name exactly, or valueOf throws IllegalArgumentException.
            cli.setPsKey(String.valueOf(extendBO.getPsKey()));
            cli.setUsername(extendBO.getUsername());
            cli.setSslSwitch(extendBO.isSslSwitch());
            cli.setPort((int) extendBO.getPort());
            cli.setType(BaseProtocolParam.TypeEnum.valueOf(extendBO.getType()));
            NeInfoWithProtocol neInfoWithProtocol = constructNeInfoWithProtocol(cli, nodeEntity);
            // The base info from constructNeInfoWithProtocol is extended here with fields that
            // only this path sets: physical NE id, local source IPs and gateway settings.
            neInfoWithProtocol.getBaseInfo().setUuid(nodeEntity.getId());
            neInfoWithProtocol.getBaseInfo().setPhyNeId(nodeEntity.getPhyNeId());
            if (StringUtils.isNotEmpty(nodeEntity.getLsrId())) {
                // A comma-separated lsrId such as "a,b" becomes the list ["a","b"]; an empty or
                // null lsrId leaves localSrcIps unset.
                neInfoWithProtocol.getBaseInfo().setLocalSrcIps(Arrays.asList(nodeEntity.getLsrId().split(",")));
            }
            neInfoWithProtocol.getBaseInfo().setGateWayFlag(extendBO.getGateWayFlag());
            neInfoWithProtocol.getBaseInfo().setGatewayIp(extendBO.getGatewayIp());
            neInfoWithProtocols.add(neInfoWithProtocol);
        }
        // Replaces any neInfos already on the request with the list built here.
        collectInstanceParam.setNeInfos(neInfoWithProtocols);
    }

    /**
     * 构造单个网元的公共参数
     *
     * @param cliProtocolParam
     *            cli协议参数
     * @param nodeEntity
     *            原生网元信息
     * @return
     */
    private NeInfoWithProtocol constructNeInfoWithProtocol(CliProtocolParam cliProtocolParam, Node nodeEntity) {
        // Shared by both node paths: wraps the CLI parameters in protocol info and attaches base
        // info from getNeBaseInfo. Resource info and ability are left null.
        NeProtocolInfo neProtocolInfo = new NeProtocolInfo();
        neProtocolInfo.setCli(cliProtocolParam);
        NeInfoWithProtocol neInfoWithProtocol = new NeInfoWithProtocol();
        neInfoWithProtocol.setProtocolInfo(neProtocolInfo);
        NeBaseInfo neBaseInfo = getNeBaseInfo(nodeEntity);
        neInfoWithProtocol.setBaseInfo(neBaseInfo);
        neInfoWithProtocol.setResInfos(null);
        neInfoWithProtocol.setAbility(null);
        return neInfoWithProtocol;
    }

    /**
     * 非ptn设备填充身份认证的cli协议参数、采集实例列表
     *
     * @param collectInstanceParam
     *            北向请求参数
     * @param instancesResult
     *            采集实例
     */
    private void fillUniCollSpecialParam(CollectInstanceParam collectInstanceParam,
                                         List<Node> instancesResult) {
        if (!CollectionUtils.isEmpty(instancesResult)) {
            // The capacity of 1 is only an initial size; the list grows with each node added.
            List<NeInfoWithProtocol> neInfoWithProtocols = new ArrayList<>(1);
            for (Node nodeEntity : instancesResult) {
                CliProtocolParam cliProtocolParam = new CliProtocolParam();
                TerminalAccessProtocolParam neLoginInfo = NeLoginInfoUtil.getTelnetPara(nodeEntity.getId());
                // Nodes without login info are skipped with a log, so the request can hold fewer
                // entries than nodes, or none at all.
                if (neLoginInfo != null) {
                    LOGGER.warn("Ne LoginType is {}, neId is {}.", neLoginInfo.getLoginType().name(),
                            nodeEntity.getName());
                    cliProtocolParam.setPort(neLoginInfo.getPort());
                    cliProtocolParam.setUsername(neLoginInfo.getUserName());
                    // The stored password is decrypted with the non-throwing variant. SSL is
                    // always off on this path, unlike the ptn path, which takes it from the
                    // extended parameters.
                    cliProtocolParam.setPsKey(SqmSecurityUtils.decryptWithNoException(neLoginInfo.getPassword()));
                    cliProtocolParam.setSslSwitch(false);
                    NeInfoWithProtocol neInfoWithProtocol =
                            constructNeInfoWithProtocol(cliProtocolParam, nodeEntity);
                    // 管理接口所在的VPN实例从gpinv查询
                    neInfoWithProtocol.getBaseInfo()
                            .setVpnInstance(getMgmtInfVRF(nodeEntity.getManagementIp(), nodeEntity.getId()));
                    neInfoWithProtocols.add(neInfoWithProtocol);
                } else {
                    LOGGER.warn("get ne login info fail!");
                }
            }
            // When the node list is empty, this is never reached and neInfos stays unset on the
            // request.
            collectInstanceParam.setNeInfos(neInfoWithProtocols);
        } else {
            LOGGER.warn("res instances is null!");
        }
    }

    /**
     * 获取管理接口的VPN实例
     */
    private String getMgmtInfVRF(String mgmtIP, String devUuid){
        // Attribute list requested for each IPInterface record; only ipAddress and vrf are read
        // below.
        String atrrs = "res_ins_id,showName,commonuuid,vrf,ipAddress,devID";
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put("ipAddress",mgmtIP);
        qryParas.put("devID",devUuid);
        // The inventory is queried by management IP and device id. Several records may come back,
        // so they are filtered again by exact string match on ipAddress and the first match wins.
        List<Map<String, Object>> data  = CommonInvUtils.getGPInv("IPInterface",atrrs,qryParas);

        //可能会查询出多条记录
        Optional<Map<String, Object>> result = data.stream().filter(item -> mgmtIP.equals(Objects.toString(item.get("ipAddress")))).findFirst();
        //选一条就行
        String vrf = result.orElse(new HashMap<>()).getOrDefault("vrf","").toString();
        // With no matching record, or a record without "vrf", the result is the empty string
        // rather than null.
        LOGGER.warn("get Magement Interface VRF from gpinv, the result is {},mgmtIP:{},devUuid:{}", vrf, mgmtIP, devUuid);
        return vrf;
    }


    /**
     * unicollector填充输入的参数
     *
     * @param instancesResult
     *            设备列表
     * @param extTerminalParam
     *            客户指定的参数，如收集的指标，间隔等信息
     * @return
     */
    private CollectInstanceParam fillUniCollParam(List<Node> instancesResult,
                                                  Map<String, String> extTerminalParam) {
        // Common parameters are filled before the node parameters. domainType is compared without
        // case, so "PTN" also takes the ptn path, and a null or any other value takes the
        // login-info path.
        CollectInstanceParam collectInstanceParam = new CollectInstanceParam();
        fillUniCollCommParam(collectInstanceParam, extTerminalParam);
        LOGGER.warn("After fillUniCollCommParam, collectInstanceParam: {}", JSONObject.toJSON(collectInstanceParam));
        LOGGER.warn("domainType: {}", extTerminalParam.get("domainType"));
        if ("ptn".equalsIgnoreCase(extTerminalParam.get("domainType"))) {
            fillUniCollPtnParam(collectInstanceParam, instancesResult);
        } else {
            fillUniCollSpecialParam(collectInstanceParam, instancesResult);
        }
        return collectInstanceParam;
    }

    /**
     * 给agent下发采集参数
     *
     * @param instancesResult
     *            设备列表
     * @param extTerminalParam
     *            扩展参数，包括了公共参数和特殊参数
     */
    public CollectionOperResult startCollection(List<Node> instancesResult, Map<String, String> extTerminalParam) {
        // 填充采集参数
        CollectInstanceParam collectInstanceParam = fillUniCollParam(instancesResult, extTerminalParam);

        // 调用unicollector下发采集
        CollectionOperResult instanceResult = startUniCollector(collectInstanceParam);
        // A null result from startUniCollector means the POST failed and is returned to the caller
        // as is.
        if (Objects.isNull(instanceResult)) {
            return null;
        }
        return instanceResult;
    }
}
