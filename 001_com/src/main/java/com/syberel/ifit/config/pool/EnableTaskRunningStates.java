/*
 * Holds the working set of one step request: the step-state rows still to configure, the ids that
 * already failed, and a separate first-step failure list. The first-step list starts empty and is
 * filled through its getter. getNodeIfitFeatures splits the rows by whether the task's matching
 * Node has either of two Ifit flags set to 1.
 */
package com.syberel.ifit.config.pool;

import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;
import com.syberel.ifit.config.task.GlobalEnableTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnableTaskRunningStates {

    private static final Logger LOGGER = LoggerFactory.getLogger(EnableTaskRunningStates.class);


    /**
     * The flag value that counts as support in getNodeIfitFeatures.
     */
    private static final int TRUE_VALUE = 1;
    private List<NodeStepCfgStateEntity> needCfgNodes;
    private List<String> failedIds;
    /**
     * Not set by the constructor; callers add to the list returned by its getter.
     */
    private List<String> step1FailedNodeIds = new ArrayList<>();


    public EnableTaskRunningStates(List<NodeStepCfgStateEntity> needCfgNodes, List<String> failedIds) {
        this.needCfgNodes = needCfgNodes;
        this.failedIds = failedIds;
    }

    /**
     * Both the true and false keys are always present, possibly with empty lists, so callers can
     * read either key without a null check. Example: a node with E2E flag 1 and trace flag 0 goes
     * under true, and one with both flags 0 goes under false. Each row's node id must be among the
     * task's nodes.
     */
    public Map<Boolean, List<NodeStepCfgStateEntity>> getNodeIfitFeatures(GlobalEnableTask configTask) {
        final Map<String, Node> nodeMap = new HashMap<>();
        for (Node n : configTask.getNodes()) {
            nodeMap.put(n.getId(), n);
        }
        final Map<Boolean, List<NodeStepCfgStateEntity>> supportIfitList = new HashMap<>();
        supportIfitList.put(true, new ArrayList<>());
        supportIfitList.put(false, new ArrayList<>());

        needCfgNodes.forEach(reqNode -> {
            final Node node = nodeMap.get(reqNode.getNodeId());
            final Boolean isSupport = node.getIsSupportIpranE2EIfit() == TRUE_VALUE || node.getIsSupportIpranTraceIfit() == TRUE_VALUE;
            supportIfitList.get(isSupport).add(reqNode);
        });
        LOGGER.warn("Verifying the ifit feature of the device is complete.");
        return supportIfitList;
    }

    public List<NodeStepCfgStateEntity> getNeedCfgNodes() {
        return needCfgNodes;
    }

    public List<String> getFailedIds() {
        return failedIds;
    }

    public List<String> getStep1FailedNodeIds() {
        return step1FailedNodeIds;
    }

    public void setNeedCfgNodes(List<NodeStepCfgStateEntity> needCfgNodes) {
        this.needCfgNodes = needCfgNodes;
    }

    public void setFailedIds(List<String> failedIds) {
        this.failedIds = failedIds;
    }
}
