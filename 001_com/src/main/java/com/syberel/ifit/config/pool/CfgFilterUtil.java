/*
 * Picks, from a list of per-step config state rows, the rows whose node still needs work:
 * unconfigured nodes when enabling, tried-configured nodes otherwise. The state tests themselves
 * are DeployStepStateEnum.isUnconfigured and isTryConfigured; this class only filters by them and
 * logs the node ids before and after.
 */
package com.syberel.ifit.config.pool;

import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;
import com.syberel.ifit.config.vo.DeployStepStateEnum;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  按配置状态过滤网元
 **/
public final class CfgFilterUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(CfgFilterUtil.class);

    private CfgFilterUtil(){}

    /**
     * 过滤出需要进行配置的网元
     *
     * @param cfgStates 网元状态
     * @param enable true 时取未配置的网元, false 时取尝试配置的网元
     * @return 需要进行配置的网元
     */
    public static List<NodeStepCfgStateEntity> filterNeededCfgNodes(
            List<NodeStepCfgStateEntity> cfgStates, boolean enable) {
        LOGGER.warn("origReqNodes: {}",
                cfgStates.stream().map(e -> e.getNodeId()).collect(Collectors.toList()));


        List<NodeStepCfgStateEntity> result;
        // First collect the ids of the rows in the wanted state, then keep every input row whose
        // node id is among them, keeping input order.
        if (enable) {
            // 只要status为 未配置 的节点
            List<NodeStepCfgStateEntity> unconfiguredStates = cfgStates.stream()
                    .filter(e -> DeployStepStateEnum.isUnconfigured(e.getDeployState()))
                    .collect(Collectors.toList());
            List<String> unconfiguredIds = unconfiguredStates.stream()
                    .map(e -> e.getNodeId())
                    .collect(Collectors.toList());
            LOGGER.warn("unconfiguredIds: {}", unconfiguredIds);
            // Filtering by id, not by state, means that a node with one unconfigured row also
            // keeps its other rows. For example, n1 rows in the unconfigured and running states
            // both stay.
            result = cfgStates.stream()
                    .filter(e -> unconfiguredIds.contains(e.getNodeId()))
                    .collect(Collectors.toList());
        } else {
            // 只要status为 尝试配置 的节点
            List<NodeStepCfgStateEntity> tryConfiguredStates = cfgStates.stream()
                    .filter(e -> DeployStepStateEnum.isTryConfigured(e.getDeployState()))
                    .collect(Collectors.toList());
            List<String> tryConfiguredIds = tryConfiguredStates.stream()
                    .map(e -> e.getNodeId())
                    .collect(Collectors.toList());
            LOGGER.warn("tryConfiguredIds: {}", tryConfiguredIds);
            // The same two-pass selection, using the try-configured state test.
            result = cfgStates.stream()
                    .filter(e -> tryConfiguredIds.contains(e.getNodeId()))
                    .collect(Collectors.toList());
        }
        // Logs the node ids that were kept. The result is a new list, and the input list is left
        // unchanged.
        LOGGER.warn("node result: {}", result.stream()
                .map(e -> e.getNodeId())
                .collect(Collectors.toList()));
        return result;
    }
}
