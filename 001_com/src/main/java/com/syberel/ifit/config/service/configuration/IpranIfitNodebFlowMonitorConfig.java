/*
 * Turns an iFIT NodeB flow-monitor request into one monitor record per node, each holding its
 * monitored interface records, and stores them with an in-progress status. It then serializes the
 * records into the JSON body for one of three device REST endpoints and writes the device result
 * back. step1 builds the map that step2 persists and step3 serializes. getDoConfigInstanceUrl and
 * step3 both branch on the first node's isConfigAllInterfaces flag, so the chosen URL and the body
 * shape always match. setStatus copies the response status onto records, which step7 uses to
 * update or delete rows and step8 uses to pick the interfaces whose iFIT config is enabled or
 * disabled.
 */
package com.syberel.ifit.config.service.configuration;

import com.google.common.collect.Maps;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.CapId;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Config;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Interface;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Measurable;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.InterfaceCfgIfit;
import com.syberel.ifit.config.dao.NodebFlowMonitorDao;
import com.syberel.ifit.config.dao.NodebFlowMonitorIfcDao;
import com.syberel.ifit.config.pool.Sync2NewModelConfig;
import com.syberel.ifit.config.pool.model.DeleteEnum;
import com.syberel.ifit.config.pool.model.FlowLearningModelEnum;
import com.syberel.ifit.config.pool.model.ModifyVpnInterFaceInfo;
import com.syberel.ifit.config.pool.model.ModifyVpnInterFaceInput;
import com.syberel.ifit.config.pool.model.VpnInterFaceInput;
import com.syberel.ifit.config.pool.model.VpnInterface;
import com.syberel.ifit.config.pool.model.VpnNodeInfo;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.ifit.util.JsonUtils;
import com.syberel.ifit.util.NewModelInvUtil;
import com.syberel.ifit.util.OptEnum;
import com.syberel.ifit.util.ResponseMessage;
import com.syberel.sqmipranservice.model.IfitInstancesConfigReq;
import com.syberel.sqmipranservice.model.InterfaceIntance;
import com.syberel.sqmipranservice.model.NodeInstance;
import com.syberel.sqmipranservice.model.NodebFlowMonitorIfcInfo;
import com.syberel.sqmipranservice.model.NodebFlowMonitorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that binds AbstractConfig to the iFIT instance request type and the NodeB
 * flow-monitor record type.
 */
@Service
public class IpranIfitNodebFlowMonitorConfig
        extends AbstractConfig<IfitInstancesConfigReq, NodebFlowMonitorInfo> {
    private static final Logger LOGGER = LoggerFactory.getLogger(IpranIfitNodebFlowMonitorConfig.class);

    /**
     * 批量下发VPNInstance请求（指定接口）
     */
    private static final String CREATE_INSTANCE_URL = "/rest/nemgr_vmf/v1/ifit/createFlowVpnInstance";

    /**
     * 批量删除VPNInstance请求（指定接口）
     */
    private static final String DELETE_INSTANCE_URL = "/rest/nemgr_vmf/v1/ifit/deleteFlowVpnInstance";

    /**
     * 批量增删VPNInstance（指定接口）
     */
    private static final String MODIFY_INSTANCE_URL = "/rest/nemgr_vmf/v1/ifit/modifyFlowVpnInstance";

    /**
     * Node-level monitor rows: merged in step 2, then updated or deleted in step 7 depending on
     * the operation and result status.
     */
    @Autowired
    private NodebFlowMonitorDao nodebFlowMonitorDao;

    /**
     * Used only to count a node's successfully monitored interfaces for a VPN when add results are
     * recorded.
     */
    @Autowired
    private NodebFlowMonitorIfcDao nodebFlowMonitorIfcDao;

    /**
     * Receives the successful interface ids in step 8, together with the callback that edits each
     * interface's iFIT config.
     */
    @Autowired
    private Sync2NewModelConfig sync2NewModelConfig;

    @Override
    public String getConfigRespLogFileName() {
        return "ipran_ifit_nodebFlowMonitorInfo.json";
    }

    @Override
    public OptEnum getOpt(IfitInstancesConfigReq req) {
        // Returns only two values: DO maps to MODIFY_ADD and any other action maps to
        // MODIFY_DELETE.
        return req.getAction() == IfitInstancesConfigReq.ActionEnum.DO
                ? OptEnum.MODIFY_ADD
                : OptEnum.MODIFY_DELETE;
    }

    @Override
    public void setStatus(NodebFlowMonitorInfo nodebFlowMonitorInfo, ResponseMessage responseMessage) {
        // The node and every monitored interface get the same analysis status and tips, so
        // interface rows mirror the device result that step 8 later filters on.
        String status = responseMessage.getAnalysisStatus();
        nodebFlowMonitorInfo.setStatus(status);
        String tips = responseMessage.getTips();
        nodebFlowMonitorInfo.setDescription(tips);
        nodebFlowMonitorInfo.getMonitoredIfcs().forEach(ifc -> {
            ifc.setStatus(status);
            ifc.setDescription(tips);
        });
    }

    @Override
    public String getDoConfigInstanceUrl(OptEnum opt, IfitInstancesConfigReq req) {
        // Requires at least one node instance, since get(0) fails on an empty list. Only the first
        // node's flag is read, matching step 3. For example, flag true with MODIFY_ADD gives the
        // create URL, flag true with MODIFY_DELETE gives the delete URL, and flag false with
        // either modify operation gives the modify URL.
        if (req.getNodeInstances().get(0).getIsConfigAllInterfaces()) {
            if (opt == OptEnum.MODIFY_ADD) {
                return CREATE_INSTANCE_URL;
            }
            return DELETE_INSTANCE_URL;
        }
        // The modify endpoint handles both adding and removing interfaces. Its body carries either
        // a create list or a delete list.
        if (opt == OptEnum.MODIFY_ADD || opt == OptEnum.MODIFY_DELETE) {
            return MODIFY_INSTANCE_URL;
        }
        // Reached only when the flag is false and the operation is neither modify kind. ADD
        // selects create and anything else selects delete.
        if (opt == OptEnum.ADD) {
            return CREATE_INSTANCE_URL;
        }
        return DELETE_INSTANCE_URL;
    }

    @Override
    public Map<String, NodebFlowMonitorInfo> step1ConvertReq2ConfigObj(HttpContext context, IfitInstancesConfigReq req) {
        // Keyed by node UUID. If two node instances share a UUID, the later one replaces the
        // earlier one together with its interfaces.
        Map<String, NodebFlowMonitorInfo> nodeUuid2NodebFlowMonitorInfos = Maps
                .newHashMapWithExpectedSize(req.getNodeInstances().size());
        req.getNodeInstances().forEach(configNode -> {
            NodebFlowMonitorInfo nodebFlowMonitorInfo = toNodebFlowMonitorInfo(configNode);
            nodebFlowMonitorInfo.setVpnName(configNode.getVpnName());
            nodebFlowMonitorInfo.setNodeId(configNode.getNodeId());
            nodebFlowMonitorInfo.setNodeRssUuid(configNode.getNodeUuid());
            nodebFlowMonitorInfo.setDomainType(req.getDomainType().name());
            nodebFlowMonitorInfo.setSolution("MobileCarrier");
            // Status is RUNNING for DO and DELETING otherwise, so stored rows show the operation
            // is in progress until step 7 writes the result.
            nodebFlowMonitorInfo.setCreateTime(System.currentTimeMillis());
            if (req.getAction() == IfitInstancesConfigReq.ActionEnum.DO) {
                nodebFlowMonitorInfo.setStatus(DeployTaskStateEnum.RUNNING.getValue());
            } else {
                nodebFlowMonitorInfo.setStatus(DeployTaskStateEnum.DELETING.getValue());
            }
            // Stores the four-character text "null", not a null reference.
            nodebFlowMonitorInfo.setNodeNativeId("null");
            // Maps the enum by constant name, so valueOf throws if the request enum holds a name
            // the record enum lacks. When it is absent, the model stays unset, and step 3 then
            // sends the exact-source style.
            if (configNode.getFlowLearningModel() != null) {
                nodebFlowMonitorInfo.setFlowLearningModel(
                        NodebFlowMonitorInfo.FlowLearningModelEnum.valueOf(configNode.getFlowLearningModel().name()));
            }
            nodeUuid2NodebFlowMonitorInfos.put(configNode.getNodeUuid(), nodebFlowMonitorInfo);

            // Each interface becomes a child record in the node's list, which
            // toNodebFlowMonitorInfo created empty and mutable.
            configNode.getInterfaceIntances().forEach(ifc -> {
                NodebFlowMonitorIfcInfo nodebFlowMonitorIfc = getNodebFlowMonitorIfcInfo(req, configNode, ifc);
                nodebFlowMonitorInfo.getMonitoredIfcs().add(nodebFlowMonitorIfc);
            });
        });

        LOGGER.info("nodeUuid2NodebFlowMonitorInfos:{}", JsonUtils.toJson(nodeUuid2NodebFlowMonitorInfos));
        return nodeUuid2NodebFlowMonitorInfos;
    }

    /**
     * Copies node id and VPN name from the parent so an interface row can be found by node and
     * VPN, as countSuccessIfcsByNodeId does. Its status follows the same DO or not-DO rule as the
     * node.
     */
    private NodebFlowMonitorIfcInfo getNodebFlowMonitorIfcInfo(IfitInstancesConfigReq req, NodeInstance configNode,
            InterfaceIntance ifc) {
        NodebFlowMonitorIfcInfo nodebFlowMonitorIfc = new NodebFlowMonitorIfcInfo();
        nodebFlowMonitorIfc.setNodeId(configNode.getNodeId());
        nodebFlowMonitorIfc.setIfcId(ifc.getInterfaceId());
        nodebFlowMonitorIfc.setIfcRssUuid(ifc.getInterfaceUuid());
        nodebFlowMonitorIfc.setIfcName(ifc.getInterfaceName());
        nodebFlowMonitorIfc.setVpnName(configNode.getVpnName());
        nodebFlowMonitorIfc.setCreateTime(System.currentTimeMillis());
        String status = req.getAction() == IfitInstancesConfigReq.ActionEnum.DO
                ? DeployTaskStateEnum.RUNNING.getValue()
                : DeployTaskStateEnum.DELETING.getValue();
        nodebFlowMonitorIfc.setStatus(status);
        nodebFlowMonitorIfc.setWhiteListName(ifc.getWhiteListGroupName());
        nodebFlowMonitorIfc.setWhiteListGroupId(ifc.getWhiteListGroupId());
        return nodebFlowMonitorIfc;
    }

    @Override
    public void step2InsertDbRunningStatus(Collection<NodebFlowMonitorInfo> nodebFlowMonitors) {
        // Persists the step-1 records, still carrying RUNNING or DELETING, before the device
        // request is built.
        nodebFlowMonitorDao.mergeIntoNodebFlowMonitors(nodebFlowMonitors);
    }

    /**
     * Fills only device identity fields and a fresh list. step1 adds the request-level fields and
     * the interfaces afterwards.
     */
    protected NodebFlowMonitorInfo toNodebFlowMonitorInfo(NodeInstance node) {
        NodebFlowMonitorInfo nodebFlowMonitorInfo = new NodebFlowMonitorInfo();
        nodebFlowMonitorInfo.setNodeRssUuid(node.getNodeUuid());
        nodebFlowMonitorInfo.setDeviceType(node.getNodeType());
        nodebFlowMonitorInfo.setDeviceName(node.getNodeName());
        nodebFlowMonitorInfo.setDeviceIp(node.getNodeIp());
        nodebFlowMonitorInfo.setMonitoredIfcs(new ArrayList<>(10));
        return nodebFlowMonitorInfo;
    }

    @Override
    public String step3ConvertReq2SingleSiteReq(HttpContext context, IfitInstancesConfigReq req,
            Map<String, NodebFlowMonitorInfo> nodebFlowMonitors) {
        // With no node instances no body is built, which also keeps the get(0) below from failing.
        if (AnlyCollectionUtils.isEmpty(req.getNodeInstances())) {
            return "";
        }

        // The first node's flag decides the body shape for the whole batch. The flags of the other
        // nodes are not read.
        boolean isConfigAllInterfaces = req.getNodeInstances().get(0).getIsConfigAllInterfaces();
        if (isConfigAllInterfaces) {
            return getCreateOrDeleteReq(nodebFlowMonitors.values());
        }
        return getModifyReq(req, nodebFlowMonitors);
    }

    /**
     * Builds one entry per node. On DO the interface list goes into the create list, otherwise
     * into the delete list, and the other list is left unset.
     */
    private String getModifyReq(IfitInstancesConfigReq req,
            Map<String, NodebFlowMonitorInfo> nodebFlowMonitors) {
        ModifyVpnInterFaceInput vpnInterFaceInput = new ModifyVpnInterFaceInput();
        List<ModifyVpnInterFaceInfo> vpnInterFaceInfos = new ArrayList<>(nodebFlowMonitors.size());
        vpnInterFaceInput.setInput(vpnInterFaceInfos);
        nodebFlowMonitors.values().forEach(node -> {
            ModifyVpnInterFaceInfo modifyVpnInterFaceInfo = new ModifyVpnInterFaceInfo();
            modifyVpnInterFaceInfo.setNeId(node.getNodeRssUuid());
            modifyVpnInterFaceInfo.setVpnName(node.getVpnName());
            // Only SRC_MASK_DST_EXACT is passed through. Any other value, including an unset
            // model, is sent as SRC_EXACT_DST_EXACT.
            modifyVpnInterFaceInfo.setLearnStyle(
                    node.getFlowLearningModel() == NodebFlowMonitorInfo.FlowLearningModelEnum.SRC_MASK_DST_EXACT
                            ? FlowLearningModelEnum.SRC_MASK_DST_EXACT.getFlowLearningModel()
                            : FlowLearningModelEnum.SRC_EXACT_DST_EXACT.getFlowLearningModel());

            ArrayList<VpnInterface> interfaceNameList = new ArrayList<>(node.getMonitoredIfcs().size());
            node.getMonitoredIfcs().forEach(ifc -> {
                VpnInterface instance = new VpnInterface();
                instance.setInterfaceName(ifc.getIfcName());
                instance.setWhitelistGroup(ifc.getWhiteListName());
                interfaceNameList.add(instance);
            });
            if (req.getAction() == IfitInstancesConfigReq.ActionEnum.DO) {
                modifyVpnInterFaceInfo.setCreateInterfaceNameList(interfaceNameList);
            } else {
                modifyVpnInterFaceInfo.setDeleteInterfaceNameList(interfaceNameList);
            }
            vpnInterFaceInfos.add(modifyVpnInterFaceInfo);
        });
        return JsonUtils.toJson(vpnInterFaceInput);
    }

    /**
     * Same per-node shape as the modify body, but with a single interface list that the endpoint
     * itself treats as added or removed, depending on the URL.
     */
    private String getCreateOrDeleteReq(Collection<NodebFlowMonitorInfo> nodebFlowMonitors) {
        VpnInterFaceInput vpnInterFaceInput = new VpnInterFaceInput();
        List<VpnNodeInfo> vpnNodeInfos = new ArrayList<>(nodebFlowMonitors.size());
        vpnInterFaceInput.setInput(vpnNodeInfos);
        nodebFlowMonitors.forEach(node -> {
            VpnNodeInfo vpnNodeInfo = new VpnNodeInfo();
            vpnNodeInfo.setNeId(node.getNodeRssUuid());
            vpnNodeInfo.setVpnName(node.getVpnName());
            vpnNodeInfo.setLearnStyle(
                    node.getFlowLearningModel() == NodebFlowMonitorInfo.FlowLearningModelEnum.SRC_MASK_DST_EXACT
                            ? FlowLearningModelEnum.SRC_MASK_DST_EXACT.getFlowLearningModel()
                            : FlowLearningModelEnum.SRC_EXACT_DST_EXACT.getFlowLearningModel());

            ArrayList<VpnInterface> interfaceNameList = new ArrayList<>(node.getMonitoredIfcs().size());

            // interfaceAll is sent as false, so the device acts on the explicit list built just
            // below.
            vpnNodeInfo.setInterfaceAll(false);
            node.getMonitoredIfcs().forEach(ifc -> {
                VpnInterface instance = new VpnInterface();
                instance.setInterfaceName(ifc.getIfcName());
                instance.setWhitelistGroup(ifc.getWhiteListName());
                interfaceNameList.add(instance);
            });
            vpnNodeInfo.setInterfaceNameList(interfaceNameList);
            vpnNodeInfos.add(vpnNodeInfo);
        });

        return JsonUtils.toJson(vpnInterFaceInput);
    }

    @Override
    public String formatLog(String log, NodebFlowMonitorInfo dto) {
        // The log argument is a format string taking the device name and then the list of
        // interface names. For example, "%s: %s" with device R1 and interface GE0/1 gives "R1:
        // [GE0/1]". Locale.ENGLISH keeps the output independent of the default locale.
        List<String> ifcNames = dto.getMonitoredIfcs().stream().map(NodebFlowMonitorIfcInfo::getIfcName)
                .collect(Collectors.toList());
        return String.format(Locale.ENGLISH, log, dto.getDeviceName(), ifcNames);
    }

    @Override
    public void step7UpdateConfigResult(List<NodebFlowMonitorInfo> nodebFlowMonitors, OptEnum opt,
            IfitInstancesConfigReq req, HttpContext context) {
        // Add results refresh each node's interface counts before the rows are updated.
        if (opt == OptEnum.ADD || opt == OptEnum.MODIFY_ADD) {
            nodebFlowMonitors.forEach(this::updateNodeIfcNum);
            nodebFlowMonitorDao.updateNodebFlowMonitors(nodebFlowMonitors, true);
            return;
        }

        // groupingBy rejects a null key, so every record must already carry a status here.
        Map<String, List<NodebFlowMonitorInfo>> status2Nodes = nodebFlowMonitors.stream()
                .collect(Collectors.groupingBy(NodebFlowMonitorInfo::getStatus));

        boolean isConfigAllInterfaces = req.getNodeInstances().get(0).getIsConfigAllInterfaces();
        List<NodebFlowMonitorInfo> deleteSuccessNodes = status2Nodes
                .get(DeployTaskStateEnum.DELETE_SUCCESS.getValue());

        // On delete success, the whole node record is removed for an all-interfaces request. For a
        // specific-interfaces request only the child interface rows are removed, and the node row
        // is kept and marked SUCCESS.
        if (!AnlyCollectionUtils.isEmpty(deleteSuccessNodes)) {
            if (isConfigAllInterfaces) {
                nodebFlowMonitorDao.deleteNodebFlowMonitors(deleteSuccessNodes, DeleteEnum.DELETE_ALL);
            } else {
                nodebFlowMonitorDao.deleteNodebFlowMonitors(deleteSuccessNodes, DeleteEnum.DELETE_SON);
                deleteSuccessNodes.forEach(node -> node.setStatus(DeployTaskStateEnum.SUCCESS.name()));
                nodebFlowMonitorDao.updateNodebFlowMonitors(deleteSuccessNodes, false);
            }
        }

        // On delete failure, a specific-interfaces request marks the node PARTIAL_SUCCESS, while
        // an all-interfaces request keeps DELETE_FAILURE. Records with any other status are not
        // written here.
        List<NodebFlowMonitorInfo> deleteFailedNodes = status2Nodes
                .get(DeployTaskStateEnum.DELETE_FAILURE.getValue());
        if (!AnlyCollectionUtils.isEmpty(deleteFailedNodes)) {
            if (!isConfigAllInterfaces) {
                deleteFailedNodes.forEach(node -> node.setStatus(DeployTaskStateEnum.PARTIAL_SUCCESS.name()));
            }
            nodebFlowMonitorDao.updateNodebFlowMonitors(deleteFailedNodes, true);
        }
    }

    private void updateNodeIfcNum(NodebFlowMonitorInfo node) {
        String nodeId = node.getNodeId();
        // Total interface count for the node covers four interface type names and excludes rows
        // whose isSubLTP is "1". For node id n1 the filter reads ( Interface.nodeId == "n1" &&
        // (type filter) && Interface.isSubLTP != "1" ).
        String filter = NewModelInvUtil.buildPropertyFilter("Interface", "ifcTypeName",
                Arrays.asList("ETHERNET_INTERFACE", "SERIAL_INTERFACE", "POS_INTERFACE",
                        "FLEXE_GROUP_INTERFACE"));
        // The node id is escaped so that a quote or backslash in it cannot end the string literal
        // early.
        filter = "( Interface.nodeId == \"" + escapeFilterValue(nodeId) + "\" && (" + filter
                + ") && Interface.isSubLTP != \"1\" )";
        long totalCount = NewModelInvUtil.queryCount(Collections.singletonList("id"), "Interface", filter);
        // Both long counts are narrowed to int, so values beyond Integer.MAX_VALUE would wrap.
        node.setIfcTotalNum((int) totalCount);
        long monitorNum = nodebFlowMonitorIfcDao.countSuccessIfcsByNodeId(nodeId, node.getVpnName());
        node.setIfcMonitoredNum((int) monitorNum);
    }

    private static String escapeFilterValue(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again. For example, a"b\ becomes a\"b\\.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public void step8SyncConfig2NewModel(List<NodebFlowMonitorInfo> nodebFlowMonitors, OptEnum opt,
            IfitInstancesConfigReq req) {
        // Collects interfaces whose status is SUCCESS or DELETE_SUCCESS, as set by setStatus.
        // Failed interfaces are left out of the sync.
        List<String> successIfcIds = new ArrayList<>();
        nodebFlowMonitors.forEach(node -> node.getMonitoredIfcs().forEach(ifc -> {
            if (Objects.equals(ifc.getStatus(), DeployTaskStateEnum.SUCCESS.getValue())
                    || Objects.equals(ifc.getStatus(), DeployTaskStateEnum.DELETE_SUCCESS.getValue())) {
                successIfcIds.add(ifc.getIfcId());
            }
        }));
        LOGGER.warn("step8SyncConfig2NewModel,successIfcIds:{}", successIfcIds);
        // True for add operations, false for deletes. The same flag is passed to syncConfig and
        // written into each config.
        final boolean enabled = opt == OptEnum.ADD || opt == OptEnum.MODIFY_ADD;
        // Indexed by node id, so the callback can find the VPN name. With a duplicate node id, the
        // last record wins.
        Map<String, NodebFlowMonitorInfo> nodeId2Nodes = Maps.newHashMapWithExpectedSize(nodebFlowMonitors.size());
        for (NodebFlowMonitorInfo nodebFlowMonitor : nodebFlowMonitors) {
            nodeId2Nodes.put(nodebFlowMonitor.getNodeId(), nodebFlowMonitor);
        }

        // For each config handed back, it acts only when the measurable is an Interface on one of
        // these nodes and the config is an InterfaceCfgIfit. It then sets the enabled flag and the
        // node's VPN name, and leaves all other configs unchanged.
        Consumer<Config> configConsumer = config -> {
            Measurable measurable = config.getMeasurable();
            if (!(measurable instanceof Interface)) {
                return;
            }

            String nodeId = ((Interface) measurable).getNodeId();
            NodebFlowMonitorInfo nodebFlowMonitorInfo = nodeId2Nodes.get(nodeId);
            if (nodebFlowMonitorInfo == null) {
                return;
            }

            if (config instanceof InterfaceCfgIfit) {
                InterfaceCfgIfit ifcCfgIfit = (InterfaceCfgIfit) config;
                ifcCfgIfit.setEnabled(enabled);
                ifcCfgIfit.setVpnName(nodebFlowMonitorInfo.getVpnName());
            }

        };
        sync2NewModelConfig.syncConfig(successIfcIds, Interface.class, CapId.IFIT, enabled, configConsumer);
    }

    @Override
    public FeatureEnum getFeature() {
        return FeatureEnum.IP_IFIT;
    }

    @Override
    public FunctionEnum getFunctionName() {
        return FunctionEnum.IFIT_E2E_INSTANCE;
    }
}
