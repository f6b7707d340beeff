/*
 * Validates PTN static flow monitoring requests and turns them into monitor records and background
 * tasks. Request parameters arrive as a string map inside a ConfigItem. checkDoReqValid checks
 * that the required keys are present. getCreateMonitorInfo either builds a new monitor or loads an
 * existing one by instance id and node. A new monitor needs a duplicate check, node and VRF
 * inventory lookups, and one record per interface. getModifyMonitorInfo builds a change set for an
 * existing monitor. The submit methods wrap prepared instances in a StaticFlowMonitoryTask bound
 * to the do, undo or modify service and hand it to the inherited task pool.
 */
package com.syberel.ifit.config.service.configuration;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Interface;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.syberel.ifit.config.pool.staticflow.PtnStaticFlowMonitorDoService;
import com.syberel.ifit.config.pool.staticflow.PtnStaticFlowMonitorModifyService;
import com.syberel.ifit.config.pool.staticflow.PtnStaticFlowMonitorUndoService;
import com.syberel.ifit.config.pool.staticflow.model.AnlyFlowIdMaterial;
import com.syberel.ifit.config.service.ObjectQueryService;
import com.syberel.ifit.config.task.StaticFlowMonitoryTask;
import com.syberel.ifit.config.util.DmInvUtil;
import com.syberel.ifit.config.util.GenAnlyFlowIdUtil;
import com.syberel.ifit.config.util.GenShareFlowIdUtil;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.ifit.model.staticflow.dto.StaticFlowInstanceDto;
import com.syberel.ifit.model.staticflow.dto.StaticFlowModifyDto;
import com.syberel.ifit.model.staticflow.dto.StaticFlowMonitorKeyInfo;
import com.syberel.ifit.util.EntityAppUtil;
import com.syberel.sqmipranservice.model.ConfigItem;
import com.syberel.sqmipranservice.model.FilterExpression;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IfitConfigResp;
import com.syberel.sqmipranservice.model.InventoryFilter;
import com.syberel.sqmipranservice.model.ItemResMap;
import com.syberel.sqmipranservice.model.PageCondition;
import com.syberel.sqmipranservice.model.QueryStaticFlowMonitorReq;
import com.syberel.sqmipranservice.model.StaticFlowBasicInfo;
import com.syberel.sqmipranservice.model.StaticFlowMonitorIfcInfo;
import com.syberel.sqmipranservice.model.StaticFlowMonitorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * PTN静态流监控配置下发
 */
@Component
public class PtnStaticFlowMonitorConfig extends AbstractStaticFlowMonitorConfig {
    /**
     * 下发静态监控任务必要字段
     */
    private static final String[] CREATE_MUST_CONTAIN_ITEMS = {"flowId", "nodeId", "vrfId", "vrfName", "monitorIfcs",
            "measureMode"};

    /**
     * 修改静态监控任务必要字段
     */
    private static final String[] MODIFY_MUST_CONTAIN_ITEMS = {"flowId", "instanceId", "nodeId"};

    /**
     * instanceId 最大长度
     */
    private static final int MAX_INSTANCE_NAME_SIZE = 23;

    private static final Logger LOGGER = LoggerFactory.getLogger(PtnStaticFlowMonitorConfig.class);

    private static final int DEFAULT_PROTOCOL = 255;

    private static final int DEFAULT_DSCP = 255;

    private static final int DEFAULT_VLAN = 65535;

    private static final int INVALID_NUM = -1;

    private static final int INTERFACE_QUERY_SIZE = 500;

    private static final String IPV4 = "ipv4";

    private static final String IPV6 = "ipv6";

    /**
     * Service that runs deployment; submitDoTask passes it into each do task it builds.
     */
    @Autowired
    private PtnStaticFlowMonitorDoService ptnStaticFlowMonitorDoService;

    /**
     * Service that runs changes; submitModifyTask passes it into each modify task it builds.
     */
    @Autowired
    private PtnStaticFlowMonitorModifyService ptnStaticFlowMonitorModifyService;

    /**
     * Service that runs removal; submitUndoTask passes it into each undo task it builds.
     */
    @Autowired
    private PtnStaticFlowMonitorUndoService ptnStaticFlowMonitorUndoService;

    @Autowired
    private ObjectQueryService objectQueryService;

    @Override
    public IfitConfigResp startConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        return null;
    }

    @Override
    public IfitConfigResp stopConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        return null;
    }

    @Override
    public String supportFeature() {
        return "ptnFEATURE_STATIC_FLOW_MONITOR";
    }

    /**
     * The choice of required keys depends on both the create flag and the instanceId parameter.
     * Only a create request without an instanceId counts as a brand-new monitor.
     */
    @Override
    public void checkDoReqValid(ConfigItem configItem, boolean isCreate) throws AnlyServiceException {
        // Example: with isCreate true and instanceId "abc", the required keys are only flowId,
        // instanceId and nodeId. With isCreate true and no instanceId, the six create keys are
        // required.
        String[] mustContainItems = isCreate && StringUtils
                .isEmpty(configItem.getItemParams().get("instanceId")) ? CREATE_MUST_CONTAIN_ITEMS :
                MODIFY_MUST_CONTAIN_ITEMS;
        Map<String, String> itemParams = configItem.getItemParams();
        for (String mustContainItem : mustContainItems) {
            // Only key presence is checked. A key mapped to an empty string passes here, and later
            // steps decide how to treat it.
            if (!itemParams.containsKey(mustContainItem)) {
                throw new AnlyServiceException("itemParam lost: " + mustContainItem);
            }
        }
    }

    /**
     * With no instanceId, a new monitor is built from the parameters after a duplicate check. With
     * an instanceId, the stored monitor matching that instance and node is reused instead.
     */
    @Override
    StaticFlowMonitorInfo getCreateMonitorInfo(ConfigItem configItem, StaticFlowBasicInfo staticFlowBasicInfo)
            throws AnlyServiceException {
        Map<String, String> itemParams = configItem.getItemParams();
        StaticFlowMonitorInfo staticFlowMonitorInfo;
        if (StringUtils.isEmpty(itemParams.get("instanceId"))) {
            // 下发判重
            if (isMonitorExist(itemParams)) {
                throw new AnlyServiceException(
                        ResourceUtil.getMessage("com.syberel.app.idn5g.staticIfitMonitorAlreadyExist"
                                , ResourceUtil.getRequestLocale()));
            }
            staticFlowMonitorInfo = constructMonitorInfo(itemParams, staticFlowBasicInfo);
        } else {
            // 按instanceId查询已有监控
            StaticFlowMonitorKeyInfo staticFlowMonitorKeyInfo = new StaticFlowMonitorKeyInfo();
            // The lookup key pairs instanceId with nodeId, so the same instance id under another
            // node is not matched.
            staticFlowMonitorKeyInfo.setInstanceId(itemParams.get("instanceId"));
            staticFlowMonitorKeyInfo.setNodeId(itemParams.get("nodeId"));
            List<StaticFlowMonitorInfo> staticFlowMonitorInfos =
                    staticFlowMonitorDao.queryStaticFlowMonitorsByKey(Arrays.asList(staticFlowMonitorKeyInfo));
            if (staticFlowMonitorInfos.isEmpty()) {
                throw new AnlyServiceException("Can not find static flow monitor, nodeId: " +
                        itemParams.get("nodeId") + " instanceId: " + itemParams.get("instanceId"));
            }
            // If several stored monitors match the key, only the first returned is used.
            staticFlowMonitorInfo = staticFlowMonitorInfos.get(0);
        }
        // Both status and detail are set to RUNNING on either branch, before any task runs.
        staticFlowMonitorInfo.setDeployStatus(DeployTaskStateEnum.RUNNING.getValue());
        staticFlowMonitorInfo.setDeployDetail(DeployTaskStateEnum.RUNNING.getValue());
        return staticFlowMonitorInfo;
    }

    /**
     * Builds a change set holding only the fields the request supplies. Absent measureMode or
     * measureInterval values are copied as null.
     */
    @Override
    StaticFlowModifyDto getModifyMonitorInfo(ConfigItem configItem, StaticFlowMonitorInfo staticFlowMonitorInfo,
            StaticFlowBasicInfo staticFlowBasicInfo) throws AnlyServiceException {
        StaticFlowModifyDto staticFlowModifyDto = new StaticFlowModifyDto();
        staticFlowModifyDto.setInstanceId(configItem.getItemParams().get("instanceId"));
        staticFlowModifyDto.setNodeId(configItem.getItemParams().get("nodeId"));
        // instanceId and nodeId are set first, but the change set is never returned when no
        // modifiable field is present.
        if (!isModifyRequireVaild(configItem)) {
            throw new AnlyServiceException("no modify item");
        }
        staticFlowModifyDto.setMeasureMode(configItem.getItemParams().get("measureMode"));
        staticFlowModifyDto.setMeasureInterval(configItem.getItemParams().get("measureInterval"));
        // isDelayPerPacket is mapped only when non-empty. Exactly "true" gives 1; any other text,
        // such as "false" or "TRUE", gives 2.
        if (!StringUtils.isEmpty(configItem.getItemParams().get("isDelayPerPacket"))) {
            staticFlowModifyDto.setEnablePerPacket("true".equals(configItem.getItemParams().get("isDelayPerPacket")) ?
                    1 : 2);
        }
        // The comparison is case-sensitive, so any value other than "true", including a missing
        // one, selects the non-add path in setModifyIfcs.
        staticFlowModifyDto.setIsAddIfc("true".equals(configItem.getItemParams().get("isAddIfc")));
        // 设置接口监控
        if (!StringUtils.isEmpty(configItem.getItemParams().get("monitorIfcs"))) {
            setModifyIfcs(staticFlowModifyDto, configItem, staticFlowMonitorInfo, staticFlowBasicInfo);
        }
        return staticFlowModifyDto;
    }

    /**
     * Collects the monitor records of all instances to derive the task's entity ids. It then
     * submits one task that processes the whole list with the do service.
     */
    @Override
    protected void submitDoTask(HttpContext context, List<StaticFlowInstanceDto> staticFlowInstanceDtos) {
        List<StaticFlowMonitorInfo> staticFlowMonitorInfos = staticFlowInstanceDtos.stream()
                .map(StaticFlowInstanceDto::getStaticFlowMonitorInfo)
                .collect(Collectors.toList());
        List<String> entityIds = toTaskEntityIds(staticFlowMonitorInfos);
        StaticFlowMonitoryTask doConfigTask = new StaticFlowMonitoryTask(ptnStaticFlowMonitorDoService,
                staticFlowInstanceDtos, toOperLogParams(context, true));
        doConfigTask.setEntityIdList(entityIds);
        taskPoolService.submitTask(doConfigTask);
    }

    @Override
    protected void submitUndoTask(HttpContext context, List<StaticFlowInstanceDto> staticFlowInstanceDtos) {
        List<StaticFlowMonitorInfo> staticFlowMonitorInfos = staticFlowInstanceDtos.stream()
                .map(StaticFlowInstanceDto::getStaticFlowMonitorInfo)
                .collect(Collectors.toList());
        List<String> entityIds = toTaskEntityIds(staticFlowMonitorInfos);
        // Same flow as submitDoTask, but the task is bound to the undo service.
        StaticFlowMonitoryTask undoConfigTask = new StaticFlowMonitoryTask(ptnStaticFlowMonitorUndoService,
                staticFlowInstanceDtos, toOperLogParams(context, false));
        undoConfigTask.setEntityIdList(entityIds);
        taskPoolService.submitTask(undoConfigTask);
    }

    @Override
    protected void submitModifyTask(HttpContext context, List<StaticFlowInstanceDto> staticFlowInstanceDtos) {
        List<StaticFlowMonitorInfo> staticFlowMonitorInfos = staticFlowInstanceDtos.stream()
                .map(StaticFlowInstanceDto::getStaticFlowMonitorInfo)
                .collect(Collectors.toList());
        List<String> entityIds = toTaskEntityIds(staticFlowMonitorInfos);
        // Same flow as submitDoTask, but the task is bound to the modify service.
        StaticFlowMonitoryTask modifyConfigTask = new StaticFlowMonitoryTask(ptnStaticFlowMonitorModifyService,
                staticFlowInstanceDtos, toOperLogParams(context, false));
        modifyConfigTask.setEntityIdList(entityIds);
        taskPoolService.submitTask(modifyConfigTask);
    }

    /**
     * Chooses between two paths. In add mode, new interface records are built from the requested
     * ids. Otherwise the existing monitored interfaces are filtered down to the requested ids.
     */
    private void setModifyIfcs(StaticFlowModifyDto staticFlowModifyDto, ConfigItem configItem,
            StaticFlowMonitorInfo staticFlowMonitorInfo, StaticFlowBasicInfo staticFlowBasicInfo)
            throws AnlyServiceException {
        // 添加监控接口
        if (staticFlowModifyDto.getIsAddIfc()) {
            // The new records take their instance id, node and measure settings from the existing
            // monitor passed in.
            staticFlowModifyDto.setStaticFlowMonitorIfcInfos(getStaticFlowIfcs(configItem.getItemParams(),
                   staticFlowMonitorInfo, staticFlowBasicInfo));
        } else {
            // 设置修改ifc
            List<StaticFlowMonitorIfcInfo> modifyStaticMonitorIfcInfos = new ArrayList<>();
            // Example: monitorIfcs "a;b" with monitored interfaces a and c keeps only a. A
            // requested id that is not currently monitored, like b, is dropped without error.
            for (StaticFlowMonitorIfcInfo staticFlowMonitorIfcInfo : staticFlowMonitorInfo.getMonitoredIfcs()) {
                // Each ";"-separated id in monitorIfcs is compared whole against the monitored
                // interface id.
                if (Arrays.asList(configItem.getItemParams().get("monitorIfcs").split(";"))
                        .contains(staticFlowMonitorIfcInfo.getIfcId())) {
                    modifyStaticMonitorIfcInfos.add(staticFlowMonitorIfcInfo);
                }
            }
            staticFlowModifyDto.setStaticFlowMonitorIfcInfos(modifyStaticMonitorIfcInfos);
        }
    }

    /**
     * A monitor counts as existing when a stored record matches the same flowId, nodeId and
     * vrfName. The node and VRF conditions are joined with AND.
     */
    private boolean isMonitorExist(Map<String, String> itemParams) {
        QueryStaticFlowMonitorReq queryStaticFlowMonitorReq = new QueryStaticFlowMonitorReq();
        queryStaticFlowMonitorReq.setFlowId(itemParams.get("flowId"));
        PageCondition pageCondition = new PageCondition();
        // A page of one record at index 1 is enough, because only whether any match exists is
        // needed.
        pageCondition.setIndex(1);
        pageCondition.setSize(1);
        queryStaticFlowMonitorReq.setPage(pageCondition);
        InventoryFilter inventoryFilter = new InventoryFilter();
        inventoryFilter.setOp(InventoryFilter.OpEnum.AND);
        List<FilterExpression> filterExpressionList = new ArrayList<>();
        filterExpressionList.add(setEqualFilterExpression("nodeId", itemParams.get("nodeId")));
        filterExpressionList.add(setEqualFilterExpression("vrfName", itemParams.get("vrfName")));
        inventoryFilter.setFilterExpressions(filterExpressionList);
        queryStaticFlowMonitorReq.setInventoryFilter(inventoryFilter);
        List<StaticFlowMonitorInfo> staticFlowMonitorInfos = staticFlowMonitorDao
                .queryStaticFlowMonitorInfos(queryStaticFlowMonitorReq, null);
        return !CollectionUtils.isEmpty(staticFlowMonitorInfos);
    }

    /**
     * Builds a single property-equals-value condition for inventory and monitor queries.
     */
    private FilterExpression setEqualFilterExpression(String properName, String value) {

        FilterExpression filterExpression = new FilterExpression();
        filterExpression.setExpressionOp(FilterExpression.ExpressionOpEnum.EQUAL);
        filterExpression.setPropertyName(properName);
        filterExpression.setValue(value);
        return filterExpression;

    }

    /**
     * A change counts only if at least one field is non-empty. An interface change needs both
     * isAddIfc and monitorIfcs. Example: monitorIfcs alone, with no isAddIfc and no other field,
     * is rejected.
     */
    private boolean isModifyRequireVaild(ConfigItem configItem) {
        boolean isModifyIfc = !StringUtils.isEmpty(configItem.getItemParams().get("isAddIfc")) &&
                !StringUtils.isEmpty(configItem.getItemParams().get("monitorIfcs"));
        boolean isModifyMeasureMode = !StringUtils.isEmpty(configItem.getItemParams().get("measureMode"));
        boolean isModifyMeasureInterval = !StringUtils.isEmpty(configItem.getItemParams().get("measureInterval"));
        boolean isModifyDelayPerPacket = !StringUtils.isEmpty(configItem.getItemParams().get("isDelayPerPacket"));
        return isModifyIfc || isModifyMeasureMode || isModifyMeasureInterval || isModifyDelayPerPacket;
    }

    /**
     * flowMode 1 is the extended mode. In it, any direction is allowed, but per-packet delay is
     * allowed only for unidirection. Any other flowMode value allows only unidirection and never
     * per-packet delay.
     */
    private void checkFlowModeParams(StaticFlowBasicInfo staticFlowBasicInfo,
            StaticFlowMonitorInfo staticFlowMonitorInfo) throws AnlyServiceException {
        // Example: flowMode 1 with a bidirectional flow and per-packet delay on is rejected. With
        // per-packet delay off, the same flow is accepted.
        if (staticFlowBasicInfo.getFlowMode() == 1) {
            if (!"unidirection".equals(staticFlowBasicInfo.getDirection())) {
                if (staticFlowMonitorInfo.getIsDelayPerPacket()) {
                    throw new AnlyServiceException(
                            "perPacketDelay can only enable for extend unidirection flow mode");
                }
            }
            return;
        }
        // Example: flowMode 0 with any direction other than "unidirection" fails here, whatever
        // the delay setting.
        if (!"unidirection".equals(staticFlowBasicInfo.getDirection())) {
            throw new AnlyServiceException("basic mode only allow unidirection");
        }
        if (staticFlowMonitorInfo.getIsDelayPerPacket()) {
            throw new AnlyServiceException(
                    "perPacketDelay can only enable for extend unidirection flow mode");
        }

    }


    /**
     * Resolves the requested interface ids through entity inventory and builds one monitor record
     * per interface found. Each record copies node, instance and measure settings from the monitor
     * and gets its own analysis flow id.
     */
    private List<StaticFlowMonitorIfcInfo> getStaticFlowIfcs(Map<String, String> itemParams,
            StaticFlowMonitorInfo staticFlowMonitorInfo, StaticFlowBasicInfo staticFlowBasicInfo) throws AnlyServiceException {
        // split drops trailing empty strings, so a value made only of separators, such as ";",
        // yields an empty array and is rejected. Other bad ids pass this check.
        String[] ifcStrs = itemParams.get("monitorIfcs").split(";");
        if (ifcStrs.length == 0) {
            throw new AnlyServiceException("params createIfcs error: " + itemParams.get("monitorIfcs"));
        }
        // Each record comes from a found interface, so requested ids that inventory does not
        // return produce no record.
        List<Interface> ifcList = EntityAppUtil.findIfcs(Arrays.asList(ifcStrs), entityAppService);
        // Looks up the ifIndex of all parent LTPs in one batch, rather than once per interface.
        Map<String, String> rssuuId2IfIndexMap = DmInvUtil.getRssuuId2IfIndexMap(
                ifcList.stream().map(iLogicTerminationPoint -> iLogicTerminationPoint.getRefParentLtp())
                        .collect(Collectors.toList()));
        List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcInfos = new ArrayList<>();
        for (Interface anInterface : ifcList) {
            StaticFlowMonitorIfcInfo staticFlowMonitorIfcInfo = new StaticFlowMonitorIfcInfo();
            staticFlowMonitorIfcInfo.setIfcId(anInterface.getId());
            staticFlowMonitorIfcInfo.setNodeId(anInterface.getNodeId());
            staticFlowMonitorIfcInfo.setInstanceId(staticFlowMonitorInfo.getInstanceId());
            // Only flowMode 0 gets a shared device flow id generated per interface. Other modes
            // leave it unset.
            if (staticFlowBasicInfo.getFlowMode() == 0) {
                staticFlowMonitorIfcInfo.setDevFlowId(GenShareFlowIdUtil.genShareFlowId());
            }
            staticFlowMonitorIfcInfo.setIfcRssUuid(anInterface.getRefParentLtp());
            staticFlowMonitorIfcInfo.setIfcNativeUuid(anInterface.getRefParentLtpNativeId());
            staticFlowMonitorIfcInfo.setIfcName(anInterface.getName());
            staticFlowMonitorIfcInfo.setIfcType(anInterface.getType().getTypeName());
            staticFlowMonitorIfcInfo.setIfcDesc(anInterface.getDescription());
            staticFlowMonitorIfcInfo.setNodeName(staticFlowMonitorInfo.getNodeName());
            staticFlowMonitorIfcInfo.setDeviceIp(staticFlowMonitorInfo.getDeviceIp());
            staticFlowMonitorIfcInfo.setVrfId(staticFlowMonitorInfo.getVrfId());
            // The VRF name comes from the interface's own VPN name, not from the request's
            // vrfName.
            staticFlowMonitorIfcInfo.setVrfName(anInterface.getVpnName());
            staticFlowMonitorIfcInfo.setCurrentMeasureMode(staticFlowMonitorInfo.getMeasureMode());
            staticFlowMonitorIfcInfo.setCurrentMeasureInterval(staticFlowMonitorInfo.getMeasureInterval());
            // A parent LTP with no known ifIndex gives an empty string. The flow id is still
            // generated from that empty value.
            String mainIfIndex = getIfIndex(anInterface.getRefParentLtp(), rssuuId2IfIndexMap);
            String anFlowId = genFlowId(staticFlowBasicInfo, mainIfIndex, staticFlowMonitorInfo.getNodeId(),
                    anInterface.getVpnName());
            staticFlowMonitorIfcInfo.setAnlyFlowId(anFlowId);
            long startTime = System.currentTimeMillis();
            staticFlowMonitorIfcInfo.setCreateTime(startTime);
            staticFlowMonitorIfcInfo.setDeployStatus(DeployTaskStateEnum.RUNNING.getValue());
            staticFlowMonitorIfcInfo.setDeployDetail(DeployTaskStateEnum.RUNNING.getValue());
            staticFlowMonitorIfcInfos.add(staticFlowMonitorIfcInfo);
        }
        return staticFlowMonitorIfcInfos;
    }


    /**
     * Creates a new monitor from request parameters and inventory data. Every lookup failure or
     * rule violation raises AnlyServiceException before anything is stored.
     */
    private StaticFlowMonitorInfo constructMonitorInfo(Map<String, String> itemParams,
            StaticFlowBasicInfo staticFlowBasicInfo) throws AnlyServiceException {
        StaticFlowMonitorInfo staticFlowMonitorInfo = new StaticFlowMonitorInfo();
        // 生成instanceId
        staticFlowMonitorInfo.setInstanceId(UUID.randomUUID().toString().replaceAll("-", "").substring(0,
                MAX_INSTANCE_NAME_SIZE));
        staticFlowMonitorInfo.setNodeId(itemParams.get("nodeId"));
        staticFlowMonitorInfo.setFlowId(itemParams.get("flowId"));
        staticFlowMonitorInfo.setMeasureMode(itemParams.get("measureMode"));
        // measureInterval and isDelayPerPacket are taken only in flowMode 1. In other modes both
        // stay unset.
        if (staticFlowBasicInfo.getFlowMode() == 1) {
            staticFlowMonitorInfo.setMeasureInterval(itemParams.get("measureInterval"));
            staticFlowMonitorInfo.setIsDelayPerPacket("true".equals(itemParams.get("isDelayPerPacket")));
        }
        // VRF fields and node role must be filled before interfaces are built, because
        // getStaticFlowIfcs copies vrfId from this record.
        setVrfInfo(staticFlowMonitorInfo, itemParams);
        List<Node> nodeList = EntityAppUtil.findNodes(Arrays.asList(staticFlowMonitorInfo.getNodeId()),
                entityAppService);
        if (CollectionUtils.isEmpty(nodeList)) {
            throw new AnlyServiceException("can't find node, node id: " + staticFlowMonitorInfo.getNodeId());
        }
        // Only the first node returned for the id is used.
        Node node = nodeList.get(0);
        staticFlowMonitorInfo.setNodeName(node.getName());
        staticFlowMonitorInfo.setNodeRssUuid(node.getRssUuid());
        staticFlowMonitorInfo.setNodeNativeId(node.getFdn());
        staticFlowMonitorInfo.setDeviceIp(node.getManagementIp());
        staticFlowMonitorInfo.setDeviceType(node.getDetailDeviceSubType());
        staticFlowMonitorInfo.setDeviceProductVersion(node.getDetailProductVersion());
        staticFlowMonitorInfo.setRegionId(node.getRegionId());
        staticFlowMonitorInfo.setRegionName(node.getRegionName());
        staticFlowMonitorInfo.setArea2(node.getArea2());
        // Interfaces are built last because each copies instanceId, nodeName, deviceIp, vrfId and
        // measure settings from this record.
        staticFlowMonitorInfo.setMonitoredIfcs(
                getStaticFlowIfcs(itemParams, staticFlowMonitorInfo, staticFlowBasicInfo));
        // Flow mode rules are checked only after all lookups. An invalid combination therefore
        // fails after inventory and interface queries have already run.
        checkFlowModeParams(staticFlowBasicInfo, staticFlowMonitorInfo);
        long startTime = System.currentTimeMillis();
        staticFlowMonitorInfo.setCreateTime(startTime);
        return staticFlowMonitorInfo;
    }

    /**
     * Builds the flow id material from the interface's VRF, node and ifIndex plus the flow's
     * address family, protocol, addresses, masks, ports, DSCP and VLAN. ID generation is then
     * delegated to GenAnlyFlowIdUtil.
     */
    private static String genFlowId(StaticFlowBasicInfo staticFlowBasicInfo, String ifIndex,
            String nodeId, String vpnName) {
        AnlyFlowIdMaterial material = new AnlyFlowIdMaterial()
                .setVrfName(vpnName)
                .setNodeId(nodeId)
                .setIfIndex(ifIndex)
                .setIpAddrFamily(staticFlowBasicInfo.getIpAddrFamily())
                .setProtocol(staticFlowBasicInfo.getProtocol())
                .setSrcIp(staticFlowBasicInfo.getSrcIp())
                .setDstIp(staticFlowBasicInfo.getDstIp())
                .setSrcPort(staticFlowBasicInfo.getSrcPort())
                .setDstPort(staticFlowBasicInfo.getDstPort())
                .setSrcIpMask(staticFlowBasicInfo.getSrcIpMask())
                .setDstIpMask(staticFlowBasicInfo.getDstIpMask())
                .setDscp(staticFlowBasicInfo.getDscp())
                .setVlan(staticFlowBasicInfo.getVlan());
        return GenAnlyFlowIdUtil.genFlowId(material);
    }

    /**
     * Copies vrfId and vrfName from the request. It then reads the mobile carrier role of the VRF
     * with that id from inventory as the node role.
     */
    private void setVrfInfo(StaticFlowMonitorInfo staticFlowMonitorInfo, Map<String, String> itemParams) {
        staticFlowMonitorInfo.setVrfId(itemParams.get("vrfId"));
        staticFlowMonitorInfo.setVrfName(itemParams.get("vrfName"));
        List<String> propertyNames = new ArrayList<>();
        propertyNames.add("MOBILECARRIER_ROLE");
        FilterExpression filterExpression = new FilterExpression();
        filterExpression.setPropertyName("Vrf.id");
        filterExpression.setValue(itemParams.get("vrfId"));
        filterExpression.setExpressionOp(FilterExpression.ExpressionOpEnum.EQUAL);
        // Only one inventory entry is requested, filtered by VRF id equal to the requested vrfId.
        Optional<ItemResMap> itemResMapOptional = DmInvUtil.getSingleInvInfo("Inventory.Vrf",
                propertyNames, Collections.singletonList(filterExpression));
        // If no VRF entry is found, the node role stays unset and no error is raised.
        itemResMapOptional.ifPresent(itemResMap -> staticFlowMonitorInfo.setNodeRole(
                MapUtils.getString(itemResMap, "MOBILECARRIER_ROLE")));
    }


    /**
     * Maps a parent LTP to its ifIndex. A missing entry is logged as an error and returns an empty
     * string instead of null, so flow id generation still proceeds.
     */
    private String getIfIndex(String reParentLtp, Map<String, String> rssuuId2IfIndexMap) {
        String ifIndex = rssuuId2IfIndexMap.get(reParentLtp);
        if (ifIndex == null) {
            LOGGER.error("Can not get ifIndex of reParentLtp {}", reParentLtp);
            return "";
        }
        return ifIndex;
    }

}
