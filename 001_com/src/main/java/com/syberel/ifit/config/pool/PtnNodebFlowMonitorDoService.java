/*
 * Sends flow-learning configuration for PTN NodeB flow monitors in fragments and records the
 * outcome in the monitor, interface and whitelist tables. deploy cuts the task's monitors into
 * pages, and enableFlowLearn handles each page on one of two paths. The plain path sends one
 * EP-learning batch. The whitelist path first creates the missing whitelist groups on the nodes,
 * then stores group instances and enables their groups, and only then sends flow learning. Device
 * results are applied to the interfaces, and monitor status is recomputed from the re-queried
 * rows. An operation log is written for each page whether or not the page failed.
 */
package com.syberel.ifit.config.pool;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Assert;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.cbb.common.util.MapUtils;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.dao.NodebFlowMonitorDao;
import com.syberel.ifit.config.dao.NodebFlowMonitorIfcDao;
import com.syberel.ifit.config.dao.PtnWhiteListDao;
import com.syberel.ifit.config.dto.GroupAddOrDeleteDto;
import com.syberel.ifit.config.dto.RuleInfoForAddOrDel;
import com.syberel.ifit.config.po.GroupInsPo;
import com.syberel.ifit.config.po.WhiteListGroupPo;
import com.syberel.ifit.config.task.NodebFlowMonitoryTask;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.ifit.proxy.BatchConfigProxy;
import com.syberel.sqmipranservice.model.NodebFlowMonitorIfcInfo;
import com.syberel.sqmipranservice.model.NodebFlowMonitorInfo;
import com.syberel.sqmipranservice.model.NodebFlowMonitorKeyInfo;
import com.syberel.ifit.config.pool.model.ResultPara;
import com.syberel.sqmipranservice.model.SetEpLearningInput;
import com.syberel.sqmipranservice.model.SetEpLearningOutput;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class PtnNodebFlowMonitorDoService extends AbstractNodebFlowMonitorService implements PtnWhiteListCfgConstants {

    /**
     * Sends every batch request to the devices: EP learning, flow learning, and whitelist create
     * and delete.
     */
    private BatchConfigProxy batchConfigProxy;

    private NodebFlowMonitorDao nodebFlowMonitorDao;

    private NodebFlowMonitorIfcDao nodebFlowMonitorIfcDao;

    /**
     * Set from the core bean holder in the constructor; registerServiceAndClearStates needs it.
     */
    private TaskPoolService taskPoolService;

    /**
     * Field-injected, unlike the other dependencies. It is only used on the whitelist path.
     */
    @Autowired
    private PtnWhiteListDao whiteListDao;

    /**
     * The superclass receives three beans from the core bean holder, and the proxy and task pool
     * come from the same holder.
     */
    @Autowired
    public PtnNodebFlowMonitorDoService(NodebFlowMonitorDao nodebFlowMonitorDao,
                                        NodebFlowMonitorIfcDao nodebFlowMonitorIfcDao,
                                        NodebFlowMonitorCfgCoreBeans nodebFlowMonitorCfgCoreBeans) {
        super(nodebFlowMonitorCfgCoreBeans.getEntityAppService(),
            nodebFlowMonitorCfgCoreBeans.getConfigEchoUtils(),
            nodebFlowMonitorCfgCoreBeans.getIfitConfigProUtils());
        this.nodebFlowMonitorIfcDao = nodebFlowMonitorIfcDao;
        this.nodebFlowMonitorDao = nodebFlowMonitorDao;
        this.batchConfigProxy = nodebFlowMonitorCfgCoreBeans.getBatchConfigProxy();
        this.taskPoolService = nodebFlowMonitorCfgCoreBeans.getTaskPoolService();
    }

    /**
     * Runs after injection has finished, so taskPoolService is already set when this service
     * passes itself to the pool.
     */
    @PostConstruct
    void registerServiceAndClearStates() {
        taskPoolService.registerServiceAndClearStates(this);
    }

    @Override
    public void deploy(Task task) {
        NodebFlowMonitoryTask doTask = (task instanceof NodebFlowMonitoryTask) ? (NodebFlowMonitoryTask) task : null;
        Assert.notNull(doTask, "Ptn get nodebFlowMonitoryDoTask is null");
        List<NodebFlowMonitorInfo> nodebFlowMonitors = doTask.getNodebFlowMonitors();
        Assert.notNull(nodebFlowMonitors, "Ptn nodebFlowMonitoryDoTask doNodebFlowMonitors is null");
        logger.warn("Deploy task info is {}", JsonUtil.toJson(doTask));
        boolean useWhiteList = doTask.isUseWhiteList();

        OperLogParams operLogParams = doTask.getOperLogParams();
        Assert.notNull(operLogParams, "Ptn nodebFlowMonitoryDoTask operLogParams is null");
        int totalNum = nodebFlowMonitors.size();
        int fragmentMaxNum = getFragmentMaxNumNum();
        int fragmentNum = getFragmentNum(totalNum);
        logger.warn("Begin to deploy ptn nodebFlowMonitoryDoTask fragmentMaxNum = {} totalNum = {} fragmentNum = {}",
            fragmentMaxNum, totalNum, fragmentNum);
        long startTime = System.currentTimeMillis();
        // Page indexes run 0..fragmentNum-1 in sequence. Page p skips p*fragmentMaxNum monitors.
        // For example, with 250 monitors, a maximum of 100 and three fragments, page 2 skips 200
        // and takes the last 50.
        Stream.iterate(0, index -> index + 1).limit(fragmentNum).forEach(page -> {
            List<NodebFlowMonitorInfo> sendNodebFlowMonitors = nodebFlowMonitors.stream()
                .skip(page * fragmentMaxNum).limit(fragmentMaxNum)
                .collect(Collectors.toList());
            enableFlowLearn(useWhiteList, totalNum, page, sendNodebFlowMonitors);

            writePtnOperLogs(operLogParams, sendNodebFlowMonitors);
        });

        logger.warn("End to deploy ptn nodebFlowMonitoryDoTask totalNum = {} fragmentNum = {} used time = {}ms", totalNum,
            fragmentNum, System.currentTimeMillis() - startTime);
    }

    /**
     * Catches only AnlyServiceException. That marks this page's monitors FAILURE and persists them
     * with the true flag, and the loop in deploy moves on to the next page. Interface status is
     * synced only after the send and the result handling have both completed.
     */
    private void enableFlowLearn(boolean useWhiteList, int totalNum, Integer page, List<NodebFlowMonitorInfo> sendNodebFlowMonitors) {
        try {
            if (useWhiteList) {
                enableFlowLearnWithWiteList(sendNodebFlowMonitors);
            } else {
                enableFlowLearnWithoutWhiteList(sendNodebFlowMonitors);
            }
            syncNodebFlowMonitorIfcsStatus(sendNodebFlowMonitors, true);
            logger.warn("Success to deploy ptn nodebFlowMonitoryDoTask totalNum = {} sendNum = {} index = {}",
                    totalNum, sendNodebFlowMonitors.size(), page);
        } catch (AnlyServiceException e) {
            logger.error("Fail to deploy ptn nodebFlowMonitor exception = ", e);
            updateMonitorStatus(sendNodebFlowMonitors, DeployTaskStateEnum.FAILURE, DeployTaskStateEnum.FAILURE.getValue());
            nodebFlowMonitorDao.updateNodebFlowMonitors(sendNodebFlowMonitors, true);
        }

    }

    /**
     * Builds the EP-learning input from the page through the superclass with the true flag, sends
     * it as one batch, and applies the result to the interfaces and monitors.
     */
    private void enableFlowLearnWithoutWhiteList(List<NodebFlowMonitorInfo> sendNodebFlowMonitors) {
        SetEpLearningInput epLearningInput =
                toSetEpLearningResult(sendNodebFlowMonitors, true);

        SetEpLearningOutput setEpLearningOutput = batchConfigProxy.batchSendSetEpLearning(epLearningInput);
        handleDoConfigResult(sendNodebFlowMonitors, setEpLearningOutput);
    }

    /**
     * Group creation must come first. If it fails, it rolls back and throws, so no instance rows
     * are stored and no flow learning is sent for this page.
     */
    private void enableFlowLearnWithWiteList(List<NodebFlowMonitorInfo> sendNodebFlowMonitors) throws AnlyServiceException {
        createGroupOnNode(sendNodebFlowMonitors);
        //先创建white list实例
        addInsInfo(sendNodebFlowMonitors);
        //再使能流量学习
        SetEpLearningOutput setEpLearningOutput = batchConfigProxy.batchSendFlowLearning(toFlowLearnWithWhiteListParam(sendNodebFlowMonitors));
        logger.warn("Config flow learn done! result is {}", JsonUtil.toJson(setEpLearningOutput));
        handleDoConfigWithWhitelistResult(sendNodebFlowMonitors, setEpLearningOutput);

    }

    /**
     * Works out which whitelist groups each node still lacks and creates only those. chosenGroups
     * is keyed by node RSS UUID, and its sets are trimmed in place using the groups the DAO
     * reports for that key. For example, if node A chose {g1, g2} and A already holds [g1], only
     * g2 is sent. A nonzero error code on any result deletes every group in this request,
     * including ones that succeeded, and then throws. An empty result list counts as success.
     */
    private void createGroupOnNode(List<NodebFlowMonitorInfo> nodeList) throws AnlyServiceException {
        //those groups should create on their nodes
        //a new required group may be created before by other nodes
        Map<String, Set<String>> chosenGroups = getChosenGroupsInNodes(nodeList);

        //those groups had created on node
        Map<String, List<String>> groupsInNode = whiteListDao.getGroupsInNode(getNodeIdForQuery(nodeList));
        logger.warn("[checkAndCreateGroupOnNode] Start to create groups : {}", JsonUtil.toJson(nodeList));

        for (Map.Entry<String, Set<String>> entry : chosenGroups.entrySet()) {
            //这里删除的是你要添加的组，此组已存在代表了已下发，无需再下发
            Optional.ofNullable(groupsInNode.get(entry.getKey()))
                    .ifPresent(deployed -> entry.getValue().removeAll(deployed));
        }
        List<GroupAddOrDeleteDto> groupListToDeploy = getGroupRuleInfo(chosenGroups);
        logger.warn("[checkAndCreateGroupOnNode] Start to create groups on node : {}", JsonUtil.toJson(groupListToDeploy));
        SetEpLearningOutput output = batchConfigProxy.batchCreateWhiteList(groupListToDeploy);

        List<ResultPara> rspLst = output.getOutput().getResultInfo().getResultPara();
        if (!CollectionUtils.isEmpty(rspLst)) {
            for (ResultPara rsp : rspLst) {
                long errorcode = rsp.getErrorCode();
                if (errorcode != 0) {
                    logger.error("Create whiteList on node {} failed:{}", rsp.getObjectId(), rsp.getDesc());

                    //任意一个失败，全部回退
                    rollBackGroupOnNode(groupListToDeploy);
                    throw new AnlyServiceException("White list deploy failed!");
                }
            }
        }
    }

    /**
     * Sends a batch delete for the same group list. The response is only logged; the caller throws
     * regardless of it.
     */
    private void rollBackGroupOnNode(List<GroupAddOrDeleteDto> groupToUnDeploy) {
        logger.warn("----Roll back start----");
        logger.warn("Start to rollback groups on node : {}", JsonUtil.toJson(groupToUnDeploy));
        SetEpLearningOutput output = batchConfigProxy.batchDeleteWhiteList(groupToUnDeploy);
        logger.warn("Start to rollback groups on node end! resp is : {}", JsonUtil.toJson(output));
        logger.warn("----Roll back finish----");
    }

    /**
     * Stores one instance row per whitelisted interface before enabling the groups. The HashSet
     * collapses repeated group ids to one. If a group name has no match, it contributes a null id.
     */
    private void addInsInfo(List<NodebFlowMonitorInfo> nodeList) {
        List<GroupInsPo> insList = toGroupInsPo(nodeList);
        logger.warn("addInsInfo insList is {} ", insList);
        whiteListDao.addGroupInstance(insList);

        //添加完实例信息后，再更新组的使能状态
        Set<String> groupIds = new HashSet<>();
        insList.forEach(ins -> groupIds.add(ins.getGroupId()));
        whiteListDao.enableGroupById(groupIds);
    }

    /**
     * Produces one GroupInsPo for each monitored interface that has a non-empty whitelist name,
     * and skips the others with a warning. The group id stays null when the name is missing from
     * the DAO's name map. Long.parseLong throws NumberFormatException if an interface id is not
     * numeric. The two timestamps come from separate clock reads, so they can differ slightly.
     */
    private List<GroupInsPo> toGroupInsPo(List<NodebFlowMonitorInfo> nodeList) {
        List<GroupInsPo> result = new ArrayList<>(nodeList.size());
        Map<String, WhiteListGroupPo> groupNameToId = whiteListDao.getAllGroupIdWithName();
        for (NodebFlowMonitorInfo node : nodeList) {
            for (NodebFlowMonitorIfcInfo ifc : node.getMonitoredIfcs()) {
                if (StringUtils.isEmpty(ifc.getWhiteListName())) {
                    logger.warn("Ifc {} has no whitelist!", ifc.getIfcId());
                    continue;
                }
                //若这里没有获取到组id，组实例的组id为null
                String groupId = null;
                WhiteListGroupPo po = groupNameToId.get(ifc.getWhiteListName());
                if (po != null) {
                    groupId = po.getGroupId();
                }
                GroupInsPo dto = GroupInsPo.builder()
                        .ifcId(Long.parseLong(ifc.getIfcId()))
                        .ifcRssId(ifc.getIfcRssUuid())
                        .ifcName(ifc.getIfcName())
                        .nodeId(ifc.getNodeId())
                        .status(0)
                        .createTime(System.currentTimeMillis())
                        .updateTime(System.currentTimeMillis())
                        .nodeRssId(node.getNodeRssUuid())
                        .groupId(groupId)
                        .ifcNativeName(ifc.getIfcNativeName())
                        .build();
                result.add(dto);
            }
        }
        return result;
    }

    /**
     * Collects every chosen group name into one DAO query, then builds one DTO per (node RSS id,
     * group name) pair with that group's rules attached. A group whose name has no rule list in
     * the query result ends up with no rules and is not sent. The initial capacity is the node
     * count, not the pair count.
     */
    private List<GroupAddOrDeleteDto> getGroupRuleInfo(Map<String, Set<String>> choosenGroups) {
        Set<String> groupNameForQry = new HashSet<>(64);
        choosenGroups.forEach((nodeRssId, groupNames) -> groupNameForQry.addAll(groupNames));
        Map<String, List<Map<String, Object>>> groupToRule = whiteListDao.getRuleInfoByName(groupNameForQry);

        List<GroupAddOrDeleteDto> result = new ArrayList<>(choosenGroups.size());

        choosenGroups.forEach((nodeRssId, groupNames) -> groupNames.forEach(groupName -> {
            GroupAddOrDeleteDto dto = new GroupAddOrDeleteDto();
            dto.setNodeRssId(nodeRssId);
            dto.setGroupName(groupName);
            List<Map<String, Object>> rulesInGroup = groupToRule.get(groupName);
            Optional.ofNullable(rulesInGroup)
                    .ifPresent(rules -> rules.forEach(rule ->
                            dto.getRules().add(toRuleInfo(rule).orElse(null))));
            //只下发有规则的组
            if (dto.getRules().size() > 0) {
                result.add(dto);
            }
        }));

        return result;
    }

    /**
     * Copies the known rule columns from the map into a RuleInfoForAddOrDel. The keys, including
     * "protocal", must match the keys the DAO returns. An empty map gives Optional.empty() and a
     * warning.
     */
    private Optional<RuleInfoForAddOrDel> toRuleInfo(Map<String, Object> ruleInfo) {
        if (MapUtils.isEmpty(ruleInfo)) {
            logger.warn("RuleInfo is empty!");
            return Optional.empty();
        }
        return Optional.ofNullable(RuleInfoForAddOrDel.builder()
                .ruleName(SQMCastUtils.castObject(ruleInfo.get("ruleName")))
                .srcPort(SQMCastUtils.castObject(ruleInfo.get("srcPort")))
                .srcIp(SQMCastUtils.castObject(ruleInfo.get("srcIp")))
                .srcMask(SQMCastUtils.castObject(ruleInfo.get("srcMask")))
                .dstPort(SQMCastUtils.castObject(ruleInfo.get("dstPort")))
                .dstIp(SQMCastUtils.castObject(ruleInfo.get("dstIp")))
                .dstMask(SQMCastUtils.castObject(ruleInfo.get("dstMask")))
                .ipType(SQMCastUtils.castObject(ruleInfo.get("ipType")))
                .protocal(SQMCastUtils.castObject(ruleInfo.get("protocal")))
                .build());
    }

    /**
     * Returns one node id per monitor, so a node shared by several monitors appears more than
     * once.
     */
    private List<String> getNodeIdForQuery(List<NodebFlowMonitorInfo> nodeList) {
        return nodeList.stream().map(NodebFlowMonitorInfo::getNodeId).collect(Collectors.toList());
    }

    /**
     * Merges the whitelist names of all interfaces per node RSS UUID. For example, two monitors on
     * node A whose interfaces name g1, then g1 and g2, give A→{g1, g2}. Every node gets an entry
     * even when it has no whitelisted interface. Null names are skipped, but empty strings are
     * kept.
     */
    private Map<String, Set<String>> getChosenGroupsInNodes(List<NodebFlowMonitorInfo> nodeList) {
        Map<String, Set<String>> result = new HashMap<>();
        for (NodebFlowMonitorInfo nodeInfo : nodeList) {
            Set<String> chosenGroupsInNode =
                    result.computeIfAbsent(nodeInfo.getNodeRssUuid(), s -> new HashSet<>());
            for (NodebFlowMonitorIfcInfo ifcInfo : nodeInfo.getMonitoredIfcs()) {
                Optional.ofNullable(ifcInfo.getWhiteListName())
                        .ifPresent(chosenGroupsInNode::add);
            }
        }
        return result;
    }

    /**
     * Recovery path used when a deploy throws. It maps the task entity ids to node/VPN keys,
     * reloads those monitors, marks them FAILURE and persists them with the true flag, as
     * enableFlowLearn does.
     */
    @Override
    public void setFailedStateWhenException(List<String> idList) {
        List<NodebFlowMonitorKeyInfo> nodebFlowMonitorKeys =
                toNodebFlowMonitorKeysByTaskEntityIds(idList);
        List<NodebFlowMonitorInfo> nodebFlowMonitors =
                nodebFlowMonitorDao.queryNodebFlowMonitorsByKeys(nodebFlowMonitorKeys);
        updateMonitorStatus(nodebFlowMonitors, DeployTaskStateEnum.FAILURE, DeployTaskStateEnum.FAILURE.getValue());
        nodebFlowMonitorDao.updateNodebFlowMonitors(nodebFlowMonitors, true);
    }

    /**
     * Resource key under which the deploy operation log is recorded.
     */
    @Override
    protected String getOperLogOperName() {
        return "com.syberel.app.idn5g.nodebFlowMonitorDo";
    }

    /**
     * Fills the localized template with the device name and the interface names joined by ';', for
     * example "eth1;eth2". Locale.ENGLISH fixes only the formatting, not the template language.
     */
    @Override
    protected String getOperLogSuccessedDetail(NodebFlowMonitorInfo nodebFlowMonitorInfo, Locale locale) {
        String detail = ResourceUtil.getMessage("com.syberel.app.idn5g.ptnNodebFlowMonitorDoSuccessed", locale);
        List<String> ifcNams = new ArrayList<>(nodebFlowMonitorInfo.getMonitoredIfcs().size());
        nodebFlowMonitorInfo.getMonitoredIfcs()
                .forEach(nodebFlowMonitorIfc -> ifcNams.add(nodebFlowMonitorIfc.getIfcName()));
        return String.format(Locale.ENGLISH, detail, nodebFlowMonitorInfo.getDeviceName(), String.join(";", ifcNams));
    }

    @Override
    protected String getOperLogFailedDetail(NodebFlowMonitorInfo nodebFlowMonitorInfo, Locale locale) {
        String detail = ResourceUtil.getMessage("com.syberel.app.idn5g.ptnNodebFlowMonitorDoFailed", locale);
        List<NodebFlowMonitorIfcInfo> nodebFlowMonitorIfcs = nodebFlowMonitorInfo.getMonitoredIfcs();
        List<NodebFlowMonitorIfcInfo> successNodebFlowMonitorIfcs =
                nodebFlowMonitorIfcs.stream().filter(nodebFlowMonitorIfc -> Objects.equals(DeployTaskStateEnum.SUCCESS.getValue(),
                        nodebFlowMonitorIfc.getStatus())).collect(Collectors.toList());
        List<NodebFlowMonitorIfcInfo> failNodebFlowMonitorIfcs =
                nodebFlowMonitorIfcs.stream().filter(nodebFlowMonitorIfc -> Objects.equals(DeployTaskStateEnum.FAILURE.getValue(),
                        nodebFlowMonitorIfc.getStatus())).collect(Collectors.toList());

        String suscessDesc = "";
        if (!CollectionUtils.isEmpty(successNodebFlowMonitorIfcs)) {
            List<String> successIfcNams = new ArrayList<>(successNodebFlowMonitorIfcs.size());
            successNodebFlowMonitorIfcs.forEach(nodebFlowMonitorIfc -> successIfcNams.add(nodebFlowMonitorIfc.getIfcName()));
            suscessDesc = String.join(";", successIfcNams);
        }

        String failDesc = "";
        if (!CollectionUtils.isEmpty(failNodebFlowMonitorIfcs)) {
            List<String> failIfcDescs = new ArrayList<>(failNodebFlowMonitorIfcs.size());
            failNodebFlowMonitorIfcs.forEach(nodebFlowMonitorIfc ->
                    failIfcDescs.add(nodebFlowMonitorIfc.getIfcName() + ":" + nodebFlowMonitorIfc.getDescription()));
            failDesc = String.join(";", failIfcDescs);
        }

        return String.format(Locale.ENGLISH, detail, nodebFlowMonitorInfo.getDeviceName(), suscessDesc, failDesc);
    }

    /**
     * For each monitor, the superclass sets interface statuses from the device response. All
     * interfaces are then saved in one update. Monitors are re-queried by node id and VPN name so
     * that their aggregate status comes from the stored interface rows, and are then saved with
     * the false flag.
     */
    private void handleDoConfigResult(List<NodebFlowMonitorInfo> nodebFlowMonitors,
                                      SetEpLearningOutput setEpLearningOutput) {
        List<NodebFlowMonitorIfcInfo> nodebFlowMonitorIfcs = new ArrayList<>(10);
        List<NodebFlowMonitorKeyInfo> nodebFlowMonitorKeys = new ArrayList<>(10);
        for (NodebFlowMonitorInfo nodebFlowMonitor : nodebFlowMonitors) {
            handlePtnConfigResult(nodebFlowMonitor, setEpLearningOutput, true);
            nodebFlowMonitorIfcs.addAll(nodebFlowMonitor.getMonitoredIfcs());
            NodebFlowMonitorKeyInfo nodebFlowMonitorKey = new NodebFlowMonitorKeyInfo();
            nodebFlowMonitorKey.setNodeId(nodebFlowMonitor.getNodeId());
            nodebFlowMonitorKey.setVpnName(nodebFlowMonitor.getVpnName());
            nodebFlowMonitorKeys.add(nodebFlowMonitorKey);
        }
        nodebFlowMonitorIfcDao.updateNodebFlowMonitorIfcs(nodebFlowMonitorIfcs);
        List<NodebFlowMonitorInfo> resultNodebFlowMonitors = nodebFlowMonitorDao.queryNodebFlowMonitorsByKeys(nodebFlowMonitorKeys);
        updatePtnDoAndUndoNodebFlowMonitorStatus(resultNodebFlowMonitors, nodebFlowMonitors);
        nodebFlowMonitorDao.updateNodebFlowMonitors(resultNodebFlowMonitors, false);
    }

    /**
     * Same sequence as handleDoConfigResult, but the per-monitor step reads the flow-learning
     * response of the whitelist path through handlePtnConfigOnNodeResult.
     */
    private void handleDoConfigWithWhitelistResult(List<NodebFlowMonitorInfo> nodebFlowMonitors,
                                                   SetEpLearningOutput setEpLearningOutput) {
        List<NodebFlowMonitorIfcInfo> nodebFlowMonitorIfcs = new ArrayList<>(10);
        List<NodebFlowMonitorKeyInfo> nodebFlowMonitorKeys = new ArrayList<>(10);
        for (NodebFlowMonitorInfo nodebFlowMonitor : nodebFlowMonitors) {
            handlePtnConfigOnNodeResult(nodebFlowMonitor, setEpLearningOutput, true);
            nodebFlowMonitorIfcs.addAll(nodebFlowMonitor.getMonitoredIfcs());
            NodebFlowMonitorKeyInfo nodebFlowMonitorKey = new NodebFlowMonitorKeyInfo();
            nodebFlowMonitorKey.setNodeId(nodebFlowMonitor.getNodeId());
            nodebFlowMonitorKey.setVpnName(nodebFlowMonitor.getVpnName());
            nodebFlowMonitorKeys.add(nodebFlowMonitorKey);
        }
        nodebFlowMonitorIfcDao.updateNodebFlowMonitorIfcs(nodebFlowMonitorIfcs);
        List<NodebFlowMonitorInfo> resultNodebFlowMonitors = nodebFlowMonitorDao.queryNodebFlowMonitorsByKeys(nodebFlowMonitorKeys);
        updatePtnDoAndUndoNodebFlowMonitorStatus(resultNodebFlowMonitors, nodebFlowMonitors);
        nodebFlowMonitorDao.updateNodebFlowMonitors(resultNodebFlowMonitors, false);
    }
}
