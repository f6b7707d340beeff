/*
 * Maps step-level rows back to node-level configuration state. It collects the node ids from the
 * given step entities and loads, through NodeCfgStateDao, the NodeCfgStateEntity rows stored for
 * those ids under the given configuration type.
 */
package com.syberel.ifit.config.pool;

import com.syberel.ifit.config.dao.NodeCfgStateDao;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EnableCfgTaskHandler {

    @Autowired
    private NodeCfgStateDao nodeCfgStateDao;

    public List<NodeCfgStateEntity> toNodeCfgStates(List<NodeStepCfgStateEntity> stepCfgStates, String cfgType) {
        final List<String> nodeIds = stepCfgStates.stream().map(e -> e.getNodeId()).collect(Collectors.toList());
        return nodeCfgStateDao.findByNodeIdsAndCfgType(nodeIds, cfgType);
    }
}
