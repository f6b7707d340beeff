/*
 * Shared base for services that turn flow monitoring on (isDo true) or off (isDo false) for groups
 * of interfaces, each group being a NodebFlowMonitorInfo keyed by node id and VPN name. Subclasses
 * build request inputs with toSetEpLearningResult or toFlowLearnWithWhiteListParam, then pass the
 * SetEpLearningOutput reply to handlePtnConfigResult or handlePtnConfigOnNodeResult, which write a
 * status and description onto every monitored interface. updatePtnDoAndUndoNodebFlowMonitorStatus
 * rolls those interface statuses up into a group status and copies it onto the matching stored
 * group, and the write*OperLogs methods turn group outcomes into operation log entries. The sync*
 * methods persist outcomes into the entity model through EntityAppService: IFIT config on
 * interfaces, and ESQM config on nodes for the public VPN or on VRFs for any other VPN.
 */
package com.syberel.ifit.config.pool;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityDataDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTinyfQueryCondition;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityConfigFilter;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityRelationConfigFilter;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Pageable;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.CapId;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Config;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Interface;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Measurable;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Vrf;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.InterfaceCfgIfit;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.NodeCfgEsqm;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.VrfCfgEsqm;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.cbb.common.util.SQMCastUtils;
import com.syberel.ifit.config.support.ConfigEchoUtils;
import com.syberel.ifit.config.support.IfitConfigProUtils;
import com.syberel.ifit.config.support.TinyfFilter;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.sqmipranservice.model.NodebFlowMonitorIfcInfo;
import com.syberel.sqmipranservice.model.NodebFlowMonitorInfo;
import com.syberel.sqmipranservice.model.NodebFlowMonitorKeyInfo;
import com.syberel.ifit.config.pool.model.ResultPara;
import com.syberel.sqmipranservice.model.SetEpLearningInput;
import com.syberel.sqmipranservice.model.SetEpLearningInputInfo;
import com.syberel.sqmipranservice.model.SetEpLearningOutput;
import com.syberel.sqmipranservice.model.SetFlowlearnInput;
import com.utraffic.cbb.common.log.LogLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Desc NodebFlowMonitorService base
 *
 */
public abstract class AbstractNodebFlowMonitorService extends TaskService {
    /**
     * OPER_LOG_INTERFACE_NAME_SPLIT
     */
    protected static final String OPER_LOG_INTERFACE_NAME_SPLIT = ";";

    /**
     * OPER_LOG_INTERFACE_DESC_SPLIT
     */
    protected static final String OPER_LOG_INTERFACE_DESC_SPLIT = ":";
    /**
     * Passed as the page index to Pageable in queryVrfEntityData, where the page size is the
     * number of requested VRF groups, so that one page covers every VRF the filter can match.
     */
    protected static final int INDEX_STEP = 1;
    /**
     * Sent as the ifitState of the SetEpLearningInput built by toSetEpLearningResult; isDo picks
     * the enable value and false picks the disable value.
     */
    private static final String DO_IFIT_SET_EPLEARNING_STATE = "Enable";
    private static final String UNDO_IFIT_SET_EPLEARNING_STATE = "Disable";
    /**
     * Initial capacity for the two per-VRF conditions, name and nodeId, that queryVrfEntityData
     * combines with AND.
     */
    private static final int QUERY_VRF_FILTER_NUM = 2;
    /**
     * Subtracted in getFragmentNum so that adding batchMax - 1 before integer division rounds the
     * fragment count up.
     */
    private static final int FRAGMENT_OFFSET = 1;

    /**
     * logger
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * configEchoUtils
     */
    protected ConfigEchoUtils configEchoUtils;

    /**
     * entityAppService
     */
    private final EntityAppService entityAppService;
    /**
     * Source of the batch size; it is read again on every call rather than stored, so
     * getFragmentMaxNumNum and getFragmentNum always use the current configured value.
     */
    private final IfitConfigProUtils ifitConfigProUtils;

    /**
     * The entity service is used for every lookup and save in the sync* methods, and
     * configEchoUtils decides from a result's desc text whether an interface succeeded.
     */
    protected AbstractNodebFlowMonitorService(EntityAppService entityAppService,
                                              ConfigEchoUtils configEchoUtils,
                                              IfitConfigProUtils ifitConfigProUtils) {
        this.entityAppService = entityAppService;
        this.configEchoUtils = configEchoUtils;
        this.ifitConfigProUtils = ifitConfigProUtils;
    }

    /**
     * getOperLogOperName
     *
     * @return OperName
     */
    protected abstract String getOperLogOperName();

    /**
     * getOperLogSuccessedDetail
     *
     * @param nodebFlowMonitor nodebFlowMonitor
     * @param locale           locale
     * @return OperLogSuccessedDetail
     */
    protected abstract String getOperLogSuccessedDetail(NodebFlowMonitorInfo nodebFlowMonitor, Locale locale);

    /**
     * getOperLogFailedDetail
     *
     * @param nodebFlowMonitor nodebFlowMonitor
     * @param locale           locale
     * @return OperLogFailedDetail
     */
    protected abstract String getOperLogFailedDetail(NodebFlowMonitorInfo nodebFlowMonitor, Locale locale);

    /**
     * getFragmentMaxNumNum
     *
     * @return getFragmentMaxNumNum
     */
    protected int getFragmentMaxNumNum() {
        // Returns the configured maximum number of items per batch; getFragmentNum uses the same
        // value as its divisor.
        return ifitConfigProUtils.getIfitConfigBatchMaxNum();
    }

    /**
     * toNodebFlowMonitorKeysByTaskEntityIds
     *
     * @param taskEntityIds taskEntityIds
     * @return List<NodebFlowMonitorKeyInfo>
     */
    protected List<NodebFlowMonitorKeyInfo> toNodebFlowMonitorKeysByTaskEntityIds(List<String> taskEntityIds) {
        // Output order matches taskEntityIds, one key per id, so index i of the result belongs to
        // id i.
        List<NodebFlowMonitorKeyInfo> nodebFlowMonitorKeys = new ArrayList<>(taskEntityIds.size());
        taskEntityIds.forEach(id -> {
            // Each task entity id is a JSON document describing a key, not an opaque identifier;
            // it is parsed field by field into NodebFlowMonitorKeyInfo.
            NodebFlowMonitorKeyInfo nodebFlowMonitorKey = JsonUtils.fromJson(id, NodebFlowMonitorKeyInfo.class);
            nodebFlowMonitorKeys.add(nodebFlowMonitorKey);
        });
        return nodebFlowMonitorKeys;
    }

    /**
     * getFragmentNum
     *
     * @param totalNum totalNum
     * @return FragmentNum
     */
    protected int getFragmentNum(int totalNum) {
        // Ceiling division of totalNum by the batch size: with a batch size of 50, totalNum 120
        // gives (120 + 49) / 50 = 3, totalNum 50 gives 1, and totalNum 0 gives 0.
        return (totalNum + ifitConfigProUtils.getIfitConfigBatchMaxNum() - FRAGMENT_OFFSET)
                / ifitConfigProUtils.getIfitConfigBatchMaxNum();
    }

    /**
     * syncNodebFlowMonitorIfcsStatus
     *
     * @param nodebFlowMonitors nodebFlowMonitors
     * @param isDo              isDo
     * @throws AnlyServiceException anlyServiceException
     */
    protected void syncNodebFlowMonitorIfcsStatus(List<NodebFlowMonitorInfo> nodebFlowMonitors, boolean isDo)
            throws AnlyServiceException {
        logger.warn("Beign to syncNodebFlowMonitorIfcsStatus");
        // Collects only interfaces whose status is SUCCESS or DELETE_SUCCESS, so interfaces that
        // failed keep their entity config unchanged.
        List<String> syncIfcIds = new ArrayList<>(10);
        for (NodebFlowMonitorInfo nodebFlowMonitor : nodebFlowMonitors) {
            nodebFlowMonitor.getMonitoredIfcs().forEach(nodebFlowMonitorIfc -> {
                if (Objects.equals(nodebFlowMonitorIfc.getStatus(), DeployTaskStateEnum.SUCCESS.getValue())
                        || Objects.equals(nodebFlowMonitorIfc.getStatus(),
                        DeployTaskStateEnum.DELETE_SUCCESS.getValue())) {
                    syncIfcIds.add(nodebFlowMonitorIfc.getIfcId());
                }
            });
        }
        // When no interface succeeded, both the lookup and the save are skipped.
        if (!AnlyCollectionUtils.isEmpty(syncIfcIds)) {
            // The same descriptor, Interface objects with the IFIT capability under the fixed app
            // and solution values, must be used for findByIds and for save so that the config
            // changes land on the same entity type.
            EntityTypeDto ifcEntityType = EntityTypeDto.builder()
                    .app("5GIDN")
                    .solution("MobileCarrier")
                    .objectClazz(Interface.class)
                    .resourceType(Interface.class.getSimpleName())
                    .objectCapIds(Collections.singletonList(CapId.IFIT))
                    .build();
            // Entities are loaded in one call, changed in memory by syncIfcIfitCfg, and written
            // back together by the single save below.
            List<Interface> ifcEntities = entityAppService.findByIds(syncIfcIds, ifcEntityType);
            for (Interface ifcEntity : ifcEntities) {
                logger.warn("[syncNodebFlowMonitorIfcsStatus] syncWireLessDevIfChange ifcId={} ifcName={} nodeId={} isDo={}",
                        ifcEntity.getId(), ifcEntity.getName(), ifcEntity.getNodeId(), isDo);
                // Changes only the in-memory entity; nothing is persisted until the save after the
                // loop.
                syncIfcIfitCfg(ifcEntity, isDo);
            }
            entityAppService.save(ifcEntities, ifcEntityType);
        }
        logger.warn("End to syncNodebFlowMonitorIfcsStatus");
    }

    /**
     * Enabling ensures an IFIT config exists and sets it enabled, while disabling removes the IFIT
     * config entirely instead of setting it to false.
     */
    private void syncIfcIfitCfg(Interface ifcEntity, boolean isDo) throws AnlyServiceException {
        if (isDo) {
            Config config = ifcEntity.addConfigIfAbsent(CapId.IFIT);
            // The instanceof check also rejects null, so when the returned config is missing or of
            // another type the entity is left as it was.
            if (config instanceof InterfaceCfgIfit) {
                InterfaceCfgIfit ifcCfgIfit = (InterfaceCfgIfit) config;
                ifcCfgIfit.setEnabled(isDo);
            }
        } else {
            Config config = ifcEntity.getConfig(CapId.IFIT);
            // Nothing to delete when the interface has no IFIT config or has one of another type.
            if (!(config instanceof InterfaceCfgIfit)) {
                return;
            }
            ifcEntity.delConfig(config);
        }
    }

    /**
     * syncNodebFlowMonitorStatus
     *
     * @param nodebFlowMonitors nodebFlowMonitors
     * @param isDo              isDo
     * @throws AnlyServiceException anlyServiceException
     */
    protected void syncNodebFlowMonitorStatus(List<NodebFlowMonitorInfo> nodebFlowMonitors, boolean isDo)
            throws AnlyServiceException {
        logger.warn("Beign to syncNodebFlowMonitorStatus");
        // Groups are split by VPN name: "public" groups update the node-level ESQM config and all
        // others update the VRF-level ESQM config.
        List<NodebFlowMonitorInfo> nodeEntites = new ArrayList<>(10);
        List<NodebFlowMonitorInfo> vrfEntites = new ArrayList<>(10);
        for (NodebFlowMonitorInfo nodebFlowMonitor : nodebFlowMonitors) {
            // Exact, case-sensitive comparison with "public"; a group with a null VPN name goes to
            // the VRF list.
            if (Objects.equals(nodebFlowMonitor.getVpnName(), "public")) {
                nodeEntites.add(nodebFlowMonitor);
            } else {
                vrfEntites.add(nodebFlowMonitor);
            }
        }

        if (!AnlyCollectionUtils.isEmpty(nodeEntites)) {
            syncNodeNodebFlowMonitorStatus(nodeEntites, isDo);
        }

        if (!AnlyCollectionUtils.isEmpty(vrfEntites)) {
            syncVrfNodebFlowMonitorStatus(vrfEntites, isDo);
        }
        logger.warn("End to syncNodebFlowMonitorStatus");
    }

    /**
     * handlePtnConfigResult
     *
     * @param nodebFlowMonitor     nodebFlowMonitor
     * @param setEpLearningOutput  setEpLearningOutput
     * @param isDo                 isDo
     */
    protected void handlePtnConfigResult(NodebFlowMonitorInfo nodebFlowMonitor,
                                         SetEpLearningOutput setEpLearningOutput, boolean isDo) {
        // A null reply, a missing output or result info, or an empty result list are all treated
        // alike: every interface in the group is marked FAILURE, or DELETE_FAILURE when undoing.
        if (isNullsetEpLearningOutput(setEpLearningOutput)) {
            logger.error("[handlePtnConfigResult] setEpLearningOutput is null");

            handNullResultNodebFlowMonitoredIfcStatus(nodebFlowMonitor, isDo);
            return;
        }
        // Per-interface mode: each monitored interface is matched to a result entry whose objectId
        // equals the interface's RSS uuid.
        List<ResultPara> epLearningResultParas = setEpLearningOutput.getOutput().getResultInfo().getResultPara();
        List<NodebFlowMonitorIfcInfo> monitoredIfcs = nodebFlowMonitor.getMonitoredIfcs();
        for (NodebFlowMonitorIfcInfo monitoredIfc : monitoredIfcs) {
            // Only the first matching entry is used, so duplicate entries for one interface are
            // ignored; the scan is repeated for each interface, costing interfaces times results
            // comparisons.
            Optional<ResultPara> matchResultParam = epLearningResultParas.stream().filter(resultPara ->
                    Objects.equals(resultPara.getObjectId(), monitoredIfc.getIfcRssUuid())).findFirst();
            // A matched entry is judged by its desc text through configEchoUtils, while an
            // interface without any entry is marked failed.
            if (matchResultParam.isPresent()) {
                handleFindResultMonitoredIfcStatus(monitoredIfc, matchResultParam.get(), isDo);
            } else {
                handleNotFindResultMonitoredIfcStatus(monitoredIfc, isDo);
                logger.error("[NodebFlowMonitor]No ifc in result:isDo={} nodeId={} nodeName={} ifcId={}"
                                + " ifcName={} vpnName={}", isDo, nodebFlowMonitor.getNodeId(),
                        nodebFlowMonitor.getDeviceName(), monitoredIfc.getIfcId(),
                        monitoredIfc.getIfcName(), monitoredIfc.getVpnName());
            }
        }
    }

    /**
     * handlePtnConfigOnNodeResult
     *
     * @param nodebFlowMonitor     nodebFlowMonitor
     * @param setEpLearningOutput  setEpLearningOutput
     * @param isDo                 isDo
     */
    protected void handlePtnConfigOnNodeResult(NodebFlowMonitorInfo nodebFlowMonitor,
                                               SetEpLearningOutput setEpLearningOutput, boolean isDo) {
        // Node-level mode: the reply carries one entry for the whole node, matched by the group's
        // node RSS uuid, and its outcome applies to every interface of the group.
        if (isNullsetEpLearningOutput(setEpLearningOutput)) {
            logger.error("[handlePtnConfigResult] setEpLearningOutput is null");
            handNullResultNodebFlowMonitoredIfcStatus(nodebFlowMonitor, isDo);
            return;
        }
        List<ResultPara> epLearningResultParas = setEpLearningOutput.getOutput().getResultInfo().getResultPara();
        Optional<ResultPara> matchResultParam = epLearningResultParas.stream().filter(resultPara ->
                Objects.equals(resultPara.getObjectId(), nodebFlowMonitor.getNodeRssUuid())).findFirst();
        // Success here needs only an error code of 0, and the desc text is not checked as it is in
        // handlePtnConfigResult. A missing entry or any non-zero code, for example 5, marks every
        // interface of the group FAILURE, or DELETE_FAILURE when undoing.
        if (matchResultParam.isPresent() && matchResultParam.get().getErrorCode() == 0) {
            for (NodebFlowMonitorIfcInfo ifcInfo : nodebFlowMonitor.getMonitoredIfcs()) {
                handleSuccessMonitoredIfcStatus(ifcInfo, matchResultParam.get(), isDo);
            }
        } else {
            for (NodebFlowMonitorIfcInfo monitoredIfc : nodebFlowMonitor.getMonitoredIfcs()) {
                handleNotFindResultMonitoredIfcStatus(monitoredIfc, isDo);
                logger.error("[NodebFlowMonitor] No Ifc in result:isDo={} nodeId={} nodeName={} ifcId={}"
                                + " ifcName={} vpnName={}", isDo, nodebFlowMonitor.getNodeId(),
                        nodebFlowMonitor.getDeviceName(), monitoredIfc.getIfcId(),
                        monitoredIfc.getIfcName(), monitoredIfc.getVpnName());
            }
        }
    }

    /**
     * updatePtnDoAndUndoNodebFlowMonitorStatus
     *
     * @param resultNodebFlowMonitors resultNodebFlowMonitors
     * @param nodebFlowMonitors       nodebFlowMonitors
     */
    protected void updatePtnDoAndUndoNodebFlowMonitorStatus(List<NodebFlowMonitorInfo> resultNodebFlowMonitors,
                                                            List<NodebFlowMonitorInfo> nodebFlowMonitors) {
        // Rolls interface statuses up into the group status. For example [SUCCESS, FAILURE] gives
        // PARTIAL_SUCCESS with one monitored interface, [SUCCESS, SUCCESS] gives SUCCESS with two,
        // and [FAILURE] gives FAILURE with zero.
        for (NodebFlowMonitorInfo resultNodebFlowMonitor : resultNodebFlowMonitors) {
            List<NodebFlowMonitorIfcInfo> failIfcs = resultNodebFlowMonitor.getMonitoredIfcs().stream().filter(
                    nodebFlowMonitorIfc -> Objects.equals(nodebFlowMonitorIfc.getStatus(),
                            DeployTaskStateEnum.FAILURE.getValue())
                            || Objects.equals(nodebFlowMonitorIfc.getStatus(),
                            DeployTaskStateEnum.DELETE_FAILURE.getValue())).collect(Collectors.toList());
            List<NodebFlowMonitorIfcInfo> successIfcs = resultNodebFlowMonitor.getMonitoredIfcs().stream().filter(
                    nodebFlowMonitorIfc -> Objects.equals(nodebFlowMonitorIfc.getStatus(),
                            DeployTaskStateEnum.SUCCESS.getValue())).collect(Collectors.toList());
            // The no-failure test comes first, so a group with no failed interfaces becomes
            // SUCCESS even when none is SUCCESS either, for example when all interfaces are
            // DELETE_SUCCESS or the list is empty.
            if (AnlyCollectionUtils.isEmpty(failIfcs)) {
                updateOnlyMonitorStatus(resultNodebFlowMonitor, DeployTaskStateEnum.SUCCESS,
                        DeployTaskStateEnum.SUCCESS.getValue());
            } else if (AnlyCollectionUtils.isEmpty(successIfcs)) {
                updateOnlyMonitorStatus(resultNodebFlowMonitor, DeployTaskStateEnum.FAILURE,
                        DeployTaskStateEnum.FAILURE.getValue());
            } else {
                updateOnlyMonitorStatus(resultNodebFlowMonitor, DeployTaskStateEnum.PARTIAL_SUCCESS,
                        DeployTaskStateEnum.PARTIAL_SUCCESS.getValue());
            }
            // Only SUCCESS interfaces are counted, so after a successful undo, where interfaces
            // hold DELETE_SUCCESS, the monitored count becomes 0.
            resultNodebFlowMonitor.setIfcMonitoredNum(successIfcs.size());
            // update status__nodebFlowMonitor
            Optional<NodebFlowMonitorInfo> matchNodebFlowMonitor = nodebFlowMonitors.stream().filter(
                    nodebFlowMonitor -> Objects.equals(nodebFlowMonitor.getNodeId(),
                            resultNodebFlowMonitor.getNodeId())
                            && Objects.equals(nodebFlowMonitor.getVpnName(),
                            resultNodebFlowMonitor.getVpnName())).findFirst();
            // The stored group is matched by both nodeId and vpnName, and only the first match is
            // updated. When nothing matches, the stored list is left unchanged and only an error
            // is logged.
            if (matchNodebFlowMonitor.isPresent()) {
                matchNodebFlowMonitor.get().setStatus(resultNodebFlowMonitor.getStatus());
                matchNodebFlowMonitor.get().setDescription(resultNodebFlowMonitor.getDescription());
                matchNodebFlowMonitor.get().setIfcMonitoredNum(resultNodebFlowMonitor.getIfcMonitoredNum());
                matchNodebFlowMonitor.get().setIfcTotalNum(resultNodebFlowMonitor.getIfcTotalNum());
            } else {
                logger.error("Can`t find matchNodebFlowMonitor from db result when update ptn result nodeId={} vpnName={}",
                        resultNodebFlowMonitor.getNodeId(), resultNodebFlowMonitor.getVpnName());
            }
        }
    }

    /**
     * toSetEpLearningResult
     *
     * @param nodebFlowMonitors nodebFlowMonitors
     * @param isDo              isDo
     * @return SetEpLearningInput
     */
    protected SetEpLearningInput toSetEpLearningResult(List<NodebFlowMonitorInfo> nodebFlowMonitors,
                                                       boolean isDo) {
        // Every interface's RSS uuid from every group goes into one flat endpoint list, in group
        // then interface order, whatever the interface's current status.
        SetEpLearningInput epLearningInput = new SetEpLearningInput();
        SetEpLearningInputInfo setEpLearningInputInfo = new SetEpLearningInputInfo();
        epLearningInput.setInput(setEpLearningInputInfo);
        List<String> ifcIds = new ArrayList<>(10);
        nodebFlowMonitors.forEach(nodebFlowMonitor -> {
            nodebFlowMonitor.getMonitoredIfcs().forEach(nodebFlowMonitorIfc -> ifcIds.add(nodebFlowMonitorIfc.getIfcRssUuid()));
        });
        setEpLearningInputInfo.setEpList(ifcIds);
        // The same request shape serves both directions; only the ifitState value differs.
        if (isDo) {
            setEpLearningInputInfo.setIfitState(DO_IFIT_SET_EPLEARNING_STATE);
        } else {
            setEpLearningInputInfo.setIfitState(UNDO_IFIT_SET_EPLEARNING_STATE);
        }
        return epLearningInput;
    }

    /**
     * toFlowLearnWithWhiteListParam
     *
     * @param nodebFlowMonitors nodebFlowMonitors
     * @return List<SetFlowlearnInput>
     */
    protected List<SetFlowlearnInput> toFlowLearnWithWhiteListParam(List<NodebFlowMonitorInfo> nodebFlowMonitors) {
        // One input is built per interface, not per group, so the group count only sizes the list
        // initially. Each input carries its group's node RSS uuid as the neId.
        List<SetFlowlearnInput> inputs = new ArrayList<>(nodebFlowMonitors.size());
        for (NodebFlowMonitorInfo info : nodebFlowMonitors) {
            List<NodebFlowMonitorIfcInfo> ifcList = info.getMonitoredIfcs();
            for (NodebFlowMonitorIfcInfo ifcInfo : ifcList) {
                SetFlowlearnInput input = new SetFlowlearnInput();
                input.setIfcCommonUuidId(ifcInfo.getIfcRssUuid());
                input.setNeId(info.getNodeRssUuid());
                input.setInterfaceName(ifcInfo.getIfcName());
                input.setWhitelistGroup(ifcInfo.getWhiteListName());
                input.setIfcNativeName(ifcInfo.getIfcNativeName());
                inputs.add(input);
            }
        }
        // The whole input list is serialized into the log at warn level on every call.
        logger.warn("Flow learn inputs {}", JsonUtils.toJson(inputs));
        return inputs;
    }

    /**
     * updateMonitorStatus
     *
     * @param nodebFlowMonitors nodebFlowMonitors
     * @param deployState       deployState
     * @param description       description
     */
    protected void updateMonitorStatus(List<NodebFlowMonitorInfo> nodebFlowMonitors,
                                       DeployTaskStateEnum deployState, String description) {
        // Sets the group and each of its interfaces to the same state and description; a null or
        // empty list does nothing.
        if (!AnlyCollectionUtils.isEmpty(nodebFlowMonitors)) {
            nodebFlowMonitors.forEach(nodebFlowMonitor -> {
                nodebFlowMonitor.setStatus(deployState.getValue());
                nodebFlowMonitor.setDescription(description);
                nodebFlowMonitor.getMonitoredIfcs().forEach(monitoredIfc -> {
                    monitoredIfc.setStatus(deployState.getValue());
                    monitoredIfc.setDescription(description);
                });
            });
        }
    }

    /**
     * updateOnlyMonitorStatus
     *
     * @param nodebFlowMonitorInfo nodebFlowMonitorInfo
     * @param deployTaskStateEnum  deployTaskStateEnum
     * @param description          description
     */
    protected void updateOnlyMonitorStatus(NodebFlowMonitorInfo nodebFlowMonitorInfo,
                                           DeployTaskStateEnum deployTaskStateEnum, String description) {
        // Changes only the group's own status and description; its interfaces keep theirs.
        nodebFlowMonitorInfo.setStatus(deployTaskStateEnum.getValue());
        nodebFlowMonitorInfo.setDescription(description);
    }

    /**
     * writeOperLogs
     *
     * @param operLogParams     operLogParams
     * @param nodebFlowMonitors nodebFlowMonitors
     */
    protected void writeOperLogs(OperLogParams operLogParams, List<NodebFlowMonitorInfo> nodebFlowMonitors) {
        // write oper log
        List<NodebFlowMonitorInfo> successNodebFlowMonitors = nodebFlowMonitors.stream().filter(
                nodebFlowMonitor -> isDoOrUndoSucessStatus(nodebFlowMonitor.getStatus())).collect(Collectors.toList());
        // PARTIAL_SUCCESS counts as failed for logging, and groups in any other status, such as
        // one still running, get no log entry at all.
        List<NodebFlowMonitorInfo> failedNodebFlowMonitors = nodebFlowMonitors.stream().filter(
                nodebFlowMonitor -> isDoOrUndoFailStatus(nodebFlowMonitor.getStatus())).collect(Collectors.toList());

        // operLogParams is shared and changed in place: its detail message is overwritten before
        // each write, so after this call it holds the last group's message.
        if (!AnlyCollectionUtils.isEmpty(successNodebFlowMonitors)) {
            successNodebFlowMonitors.forEach(nodebFlowMonitor -> {
                operLogParams.setDetailMsg(getOperLogSuccessedDetail(nodebFlowMonitor,
                        ResourceUtil.getRequestLocale()));
                OperLogUtils.writeLog(operLogParams, true);
            });
        }

        if (!AnlyCollectionUtils.isEmpty(failedNodebFlowMonitors)) {
            failedNodebFlowMonitors.forEach(nodebFlowMonitor -> {
                operLogParams.setDetailMsg(getOperLogFailedDetail(nodebFlowMonitor,
                        ResourceUtil.getRequestLocale()));
                OperLogUtils.writeLog(operLogParams, false);
            });
        }
    }

    /**
     * handleExceptionNodebMonitorIfcs
     *
     * @param nodebFlowMonitorIfcs nodebFlowMonitorIfcs
     * @param isDo                 isDo
     */
    protected void handleExceptionNodebMonitorIfcs(List<NodebFlowMonitorIfcInfo> nodebFlowMonitorIfcs,
                                                   boolean isDo) {
        // Marks every listed interface FAILURE, or DELETE_FAILURE when undoing, whatever status it
        // held before, using the state value itself as the description.
        nodebFlowMonitorIfcs.forEach(nodebFlowMonitorIfc -> {
            if (isDo) {
                updateMonitoredIfcStatus(nodebFlowMonitorIfc,
                        DeployStepStateEnum.FAILURE, DeployStepStateEnum.FAILURE.getValue());
            } else {
                updateMonitoredIfcStatus(nodebFlowMonitorIfc,
                        DeployStepStateEnum.DELETE_FAILURE, DeployStepStateEnum.DELETE_FAILURE.getValue());
            }
        });
    }

    /**
     * writePtnOperLogs
     *
     * @param operLogParams     operLogParams
     * @param nodebFlowMonitors nodebFlowMonitors
     */
    protected void writePtnOperLogs(OperLogParams operLogParams, List<NodebFlowMonitorInfo> nodebFlowMonitors) {
        // write oper log
        nodebFlowMonitors.forEach(nodebFlowMonitor -> {
            // A group is logged as failed when at least one interface is FAILURE or
            // DELETE_FAILURE, otherwise as succeeded, even when some interfaces hold no result
            // status. Entries are written at RISK level, unlike writeOperLogs.
            Optional<NodebFlowMonitorIfcInfo> failIfcs = nodebFlowMonitor.getMonitoredIfcs().stream().filter(
                    nodebFlowMonitorIfc -> Objects.equals(nodebFlowMonitorIfc.getStatus(),
                            DeployTaskStateEnum.FAILURE.getValue())
                            || Objects.equals(nodebFlowMonitorIfc.getStatus(),
                            DeployTaskStateEnum.DELETE_FAILURE.getValue())).findFirst();

            if (failIfcs.isPresent()) {
                operLogParams.setDetailMsg(getOperLogFailedDetail(nodebFlowMonitor,
                        ResourceUtil.getRequestLocale()));
                OperLogUtils.writeLog(LogLevel.RISK, operLogParams, false);
            } else {
                operLogParams.setDetailMsg(getOperLogSuccessedDetail(nodebFlowMonitor,
                        ResourceUtil.getRequestLocale()));
                OperLogUtils.writeLog(LogLevel.RISK, operLogParams, true);
            }
        });
    }

    /**
     * All groups passed here use the public VPN, so the flag is set on the node's ESQM config.
     * Unlike the interface and VRF paths, undoing keeps the config and sets isPublicVpnEnable to
     * false.
     */
    private void syncNodeNodebFlowMonitorStatus(List<NodebFlowMonitorInfo> nodebFlowMonitors, boolean isDo)
            throws AnlyServiceException {
        EntityTypeDto nodeEntityType = EntityTypeDto.builder().app("5GIDN").solution("MobileCarrier")
                .objectClazz(Node.class).resourceType(Node.class.getSimpleName())
                .objectCapIds(Collections.singletonList(CapId.ESQM))
                .build();
        List<String> ids = new ArrayList<>(nodebFlowMonitors.size());
        nodebFlowMonitors.forEach(nodebFlowMonitor -> {
            ids.add(nodebFlowMonitor.getNodeId());
        });
        // Nodes are looked up by the groups' node ids, changed in memory, and saved together at
        // the end.
        List<Node> nodeEntities = entityAppService.findByIds(ids, nodeEntityType);
        for (Node nodeEntity : nodeEntities) {
            logger.warn("[syncNodeNodebFlowMonitorStatus] syncWireLessDevIfChange nodeId = {} isDo = {}",
                    nodeEntity.getId(), isDo);
            // addConfigIfAbsent creates the ESQM config when missing, so enabling also works on
            // nodes that never had one.
            Config config = nodeEntity.addConfigIfAbsent(CapId.ESQM);
            if (config instanceof NodeCfgEsqm) {
                NodeCfgEsqm nodeCfgEsqm = (NodeCfgEsqm) config;
                nodeCfgEsqm.setIsPublicVpnEnable(isDo);
            }
        }
        entityAppService.save(nodeEntities, nodeEntityType);
    }

    /**
     * Only VRFs returned by queryVrfEntityData are touched, so a group whose VRF is not found
     * there gets no change.
     */
    private void syncVrfNodebFlowMonitorStatus(List<NodebFlowMonitorInfo> vrfEntites, boolean isDo)
            throws AnlyServiceException {
        EntityTypeDto vrfEntityType = EntityTypeDto.builder().app("5GIDN").solution("MobileCarrier")
                .objectClazz(Vrf.class).resourceType(Vrf.class.getSimpleName())
                .objectCapIds(Collections.singletonList(CapId.ESQM))
                .build();
        // The query returns only VRFs whose ESQM state is the opposite of isDo and whose node has
        // its ESQM relation config set to true, so VRFs already in the target state are skipped.
        EntityDataDto<? extends Measurable> vrfEntitityData = queryVrfEntityData(vrfEntityType, vrfEntites, isDo);
        List<? extends Measurable> objectEntities = vrfEntitityData.getEntities();
        List<Vrf> vrfEntities = new ArrayList<>(objectEntities.size());
        for (Measurable objectEntity : objectEntities) {
            // The cast relies on a query for the Vrf entity type returning Vrf objects.
            Vrf vrfEntity = (Vrf) SQMCastUtils.castObject(objectEntity);
            logger.warn("[syncVrfNodebFlowMonitorStatus] syncWireLessDevIfChange vrfId = {} vrfName= {} nodeId = {}"
                            + " isDo = {}", vrfEntity.getId(), vrfEntity.getName(), vrfEntity.getNodeId(),
                    isDo);
            if (isDo) {
                // Enabling turns on inbound, outbound and the config itself together.
                Config config = vrfEntity.addConfigIfAbsent(CapId.ESQM);
                if (config instanceof VrfCfgEsqm) {
                    VrfCfgEsqm vrfCfgEsqm = (VrfCfgEsqm) config;
                    vrfCfgEsqm.setInBound(isDo);
                    vrfCfgEsqm.setOutBound(isDo);
                    vrfCfgEsqm.setEnabled(isDo);
                }
            } else {
                // Disabling removes the ESQM config rather than clearing its flags; a VRF without
                // one is still saved unchanged.
                Config config = vrfEntity.getConfig(CapId.ESQM);
                if (config instanceof VrfCfgEsqm) {
                    vrfEntity.delConfig(config);
                }
            }
            // Every returned VRF is added to the save batch, including ones whose config did not
            // change.
            vrfEntities.add(vrfEntity);
        }
        entityAppService.save(vrfEntities, vrfEntityType);
    }

    // 1.vrfEntity is filtered by its node's NodeCfgEsqm relation config being true
    // 2.vrfEntity is filtered by its VrfCfgEsqm config matching the opposite of isDo
    // 3.each vrfEntity is matched by its name and nodeId
    private EntityDataDto<? extends Measurable> queryVrfEntityData(EntityTypeDto vrfEntityType,
                                                                   List<NodebFlowMonitorInfo> vrfEntites,
                                                                   boolean isDo)
            throws AnlyServiceException {
        // build vrfEntityCfgEsqmCfgFilter
        EntityConfigFilter configFilter = new EntityConfigFilter(VrfCfgEsqm.class.getSimpleName(),
                String.valueOf(!isDo));

        // build nodeEntityCfgEsqmCfgFilter
        EntityRelationConfigFilter relationConfigFilter = new EntityRelationConfigFilter(
                NodeCfgEsqm.class.getSimpleName(), "nodeId", Node.class.getSimpleName(), "true");

        // tinyf filter for vrfEntity and its node
        List<String> allExpressions = new ArrayList<>(10);
        // Each group adds a condition "name equals vpnName AND nodeId equals nodeId", and the
        // conditions are combined with OR. For example, groups (vpnA, n1) and (vpnB, n2) give
        // (name vpnA and nodeId n1) or (name vpnB and nodeId n2).
        vrfEntites.forEach(vrfEntity -> {
            List<String> expressions = new ArrayList<>(QUERY_VRF_FILTER_NUM);
            // Matching on name alone would pick up VRFs of the same name on other nodes, so nodeId
            // is added to the condition.
            TinyfFilter nameTinyfFilter = new TinyfFilter(Vrf.class.getSimpleName());
            nameTinyfFilter.equal("name", vrfEntity.getVpnName());
            expressions.add(nameTinyfFilter.toString());

            TinyfFilter nodeTinyfFilter = new TinyfFilter(Vrf.class.getSimpleName());
            nodeTinyfFilter.equal("nodeId", vrfEntity.getNodeId());
            expressions.add(nodeTinyfFilter.toString());

            TinyfFilter expressionTinyfFilter = new TinyfFilter();
            expressionTinyfFilter.and(expressions);
            allExpressions.add(expressionTinyfFilter.toString());
        });

        // query vrfEntityData
        EntityTinyfQueryCondition entityTinyfQueryCondition = EntityTinyfQueryCondition.builder()
                .tinyfFilter(new TinyfFilter().or(allExpressions).toString())
                .configFilters(Collections.singletonList(configFilter))
                .relationConfigFilter(relationConfigFilter)
                .pageable(new Pageable(INDEX_STEP, vrfEntites.size()))
                .build();
        // The tinyf expression, the config filter and the relation config filter are all applied
        // in one query, limited to one page sized to the group count.
        return entityAppService.findByTinyfQueryCondition(entityTinyfQueryCondition, vrfEntityType);
    }

    /**
     * Used when no result entry names the interface; the interface is treated as failed in the
     * current direction.
     */
    private void handleNotFindResultMonitoredIfcStatus(NodebFlowMonitorIfcInfo monitoredIfc,
                                                       boolean isDo) {
        if (isDo) {
            updateMonitoredIfcStatus(monitoredIfc,
                    DeployStepStateEnum.FAILURE, DeployStepStateEnum.FAILURE.getValue());
        } else {
            updateMonitoredIfcStatus(monitoredIfc,
                    DeployStepStateEnum.DELETE_FAILURE, DeployStepStateEnum.DELETE_FAILURE.getValue());
        }
    }

    /**
     * Marks all interfaces of a single group as failed in the current direction; used when the
     * reply holds no usable result list.
     */
    private void handNullResultNodebFlowMonitoredIfcStatus(NodebFlowMonitorInfo nodebFlowMonitorInfo, boolean isDo) {
        nodebFlowMonitorInfo.getMonitoredIfcs().forEach(nodebFlowMonitorIfc -> {
            if (isDo) {
                updateMonitoredIfcStatus(nodebFlowMonitorIfc,
                        DeployStepStateEnum.FAILURE, DeployStepStateEnum.FAILURE.getValue());
            } else {
                updateMonitoredIfcStatus(nodebFlowMonitorIfc,
                        DeployStepStateEnum.DELETE_FAILURE, DeployStepStateEnum.DELETE_FAILURE.getValue());
            }
        });
    }

    /**
     * The desc text decides the outcome. On success the description becomes the state value, and
     * on failure it becomes the device's desc so the reason is kept.
     */
    private void handleFindResultMonitoredIfcStatus(NodebFlowMonitorIfcInfo monitorIfcInfo,
                                                    ResultPara resultPara, boolean isDo) {
        if (checkMonitoredIfcResult(resultPara, isDo)) {
            logger.warn("[NodebFlowMonitor] Success isDo = {} nodeId = {} ifcId = {} ifcName = {} vpnName = {}"
                            + " desc = {}", isDo, monitorIfcInfo.getNodeId(), monitorIfcInfo.getIfcId(),
                    monitorIfcInfo.getIfcName(), monitorIfcInfo.getVpnName(), resultPara.getDesc());

            if (isDo) {
                updateMonitoredIfcStatus(monitorIfcInfo,
                        DeployStepStateEnum.SUCCESS, DeployStepStateEnum.SUCCESS.getValue());
            } else {
                updateMonitoredIfcStatus(monitorIfcInfo,
                        DeployStepStateEnum.DELETE_SUCCESS, DeployStepStateEnum.DELETE_SUCCESS.getValue());
            }
        } else {
            logger.error("[NodebFlowMonitor] Failed isDo = {} nodeId = {} ifcId = {} ifcName = {} vpnName = {}"
                            + " desc = {}", isDo, monitorIfcInfo.getNodeId(), monitorIfcInfo.getIfcId(),
                    monitorIfcInfo.getIfcName(), monitorIfcInfo.getVpnName(), resultPara.getDesc());

            if (isDo) {
                updateMonitoredIfcStatus(monitorIfcInfo,
                        DeployStepStateEnum.FAILURE, resultPara.getDesc());
            } else {
                updateMonitoredIfcStatus(monitorIfcInfo,
                        DeployStepStateEnum.DELETE_FAILURE, resultPara.getDesc());
            }
        }
    }

    /**
     * Unconditionally marks the interface successful; handlePtnConfigOnNodeResult calls it only
     * after checking the node entry's error code.
     */
    private void handleSuccessMonitoredIfcStatus(NodebFlowMonitorIfcInfo monitorIfcInfo,
                                                 ResultPara resultPara, boolean isDo) {
        logger.warn("[NodebFlowMonitor] Success isDo = {} nodeId = {} ifcId = {} ifcName = {} vpnName = {}"
                        + " desc = {}", isDo, monitorIfcInfo.getNodeId(), monitorIfcInfo.getIfcId(),
                monitorIfcInfo.getIfcName(), monitorIfcInfo.getVpnName(), resultPara.getDesc());

        if (isDo) {
            updateMonitoredIfcStatus(monitorIfcInfo,
                    DeployStepStateEnum.SUCCESS, DeployStepStateEnum.SUCCESS.getValue());
        } else {
            updateMonitoredIfcStatus(monitorIfcInfo,
                    DeployStepStateEnum.DELETE_SUCCESS, DeployStepStateEnum.DELETE_SUCCESS.getValue());
        }
    }

    /**
     * The single place that writes interface status and description; the status is stored as the
     * enum's value string.
     */
    private void updateMonitoredIfcStatus(NodebFlowMonitorIfcInfo monitorIfc,
                                          DeployStepStateEnum deployTaskStateEnum, String description) {
        monitorIfc.setStatus(deployTaskStateEnum.getValue());
        monitorIfc.setDescription(description);
    }

    /**
     * Different checks apply for enable and disable, because configEchoUtils has one success test
     * for each direction of desc text.
     */
    private boolean checkMonitoredIfcResult(ResultPara resultPara, boolean isDo) {
        return isDo
                ? configEchoUtils.isIfitNodebFlowMonitorSuccess(
                resultPara.getDesc()) : configEchoUtils.isIfitUndoNodebFlowMonitorSuccess(
                resultPara.getDesc());
    }

    /**
     * Counts both enable and disable success as successful for operation logs.
     */
    private boolean isDoOrUndoSucessStatus(String status) {
        return Objects.equals(status, DeployStepStateEnum.SUCCESS.getValue())
                || Objects.equals(status, DeployStepStateEnum.DELETE_SUCCESS.getValue());
    }

    /**
     * PARTIAL_SUCCESS is grouped with the failures here, so a partly done group is logged as
     * failed.
     */
    private boolean isDoOrUndoFailStatus(String status) {
        return Objects.equals(status, DeployStepStateEnum.FAILURE.getValue())
                || Objects.equals(status, DeployStepStateEnum.PARTIAL_SUCCESS.getValue())
                || Objects.equals(status, DeployStepStateEnum.DELETE_FAILURE.getValue());
    }

    /**
     * Guards every step of the chained getters, so callers can read getResultPara() afterwards
     * without further null checks; an empty result list counts as no output.
     */
    private boolean isNullsetEpLearningOutput(SetEpLearningOutput setEpLearningOutput) {
        return setEpLearningOutput == null || setEpLearningOutput.getOutput() == null
                || setEpLearningOutput.getOutput().getResultInfo() == null
                || AnlyCollectionUtils.isEmpty(setEpLearningOutput.getOutput().getResultInfo().getResultPara());

    }
}
