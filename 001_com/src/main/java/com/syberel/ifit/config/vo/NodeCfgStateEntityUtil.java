/*
 * Builds one new NodeCfgStateEntity per inventory node, in input order. Identity and location are
 * copied from the node, and the given task state, solution, domain and config type are stamped
 * with the current time. Config types containing LEARNING are rewritten to IFIT and marked
 * IFIT-enabled, and types containing IFIT get eSQM enabled.
 */
package com.syberel.ifit.config.vo;

import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;

import java.util.LinkedList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public final class NodeCfgStateEntityUtil {

    private static final String NO_SUPPORT = "NO SUPPORT";

    private NodeCfgStateEntityUtil() {
    }

    public static List<NodeCfgStateEntity> buildByIds(List<Node> nodes, DeployTaskStateEnum state, String solution, String domainType,
                                                      String cfgType) {
        List<NodeCfgStateEntity> nodeCfgStateEntities = new LinkedList<NodeCfgStateEntity>();
        for (Node node : nodes) {
            NodeCfgStateEntity nodeCfgStateEntity = buildOneEntity(node, state, solution, domainType, cfgType);
            // A null cfgType throws here. The IFIT check below tests the original cfgType
            // argument, not the rewritten entity type, so a type containing only LEARNING does not
            // get eSQM enabled.
            if (cfgType.contains("LEARNING")) {
                nodeCfgStateEntity.setCfgType("IFIT");
                nodeCfgStateEntity.setIfitEnabled(true);
            }
            if (cfgType.contains("IFIT")) {
                nodeCfgStateEntity.setEsqmEnabled(true);
            }
            nodeCfgStateEntities.add(nodeCfgStateEntity);
        }
        return nodeCfgStateEntities;
    }

    private static NodeCfgStateEntity buildOneEntity(Node node, DeployTaskStateEnum state, String solution, String domainType,
                                                     String cfgType) {
        // Detailed state and VPN name start as empty strings, not null. A node without a native id
        // gets the "NO SUPPORT" marker.
        return NodeCfgStateEntity.builder()
                .deviceIp(node.getManagementIp())
                .deviceName(node.getName())
                .deviceType(node.getDetailDeviceSubType())
                .deployState(state.getValue())
                .detailedDeployState("")
                .nodeId(node.getId())
                .nodeNativeId(node.getNativeId() == null ? NO_SUPPORT : node.getNativeId())
                .nodeRssUuid(node.getRssUuid())
                .regionId(node.getRegionId())
                .regionName(node.getRegionName())
                .area2(node.getArea2())
                .updateTime(System.currentTimeMillis())
                .vpnName("")
                .solution(solution)
                .domainType(domainType)
                .cfgType(cfgType)
                .build();
    }
}
