/*
 * Reads and writes per-node step configuration state rows through NodeStepCfgStateMapper, fetching
 * the mapper from AbstractDao on each call. Every method first checks its id or entity list with
 * AnlyCollectionUtils.isEmpty. When that reports empty, queries return Collections.emptyList() and
 * writes return without doing anything, so no mapper is fetched and no statement runs. Otherwise
 * the arguments pass unchanged to the mapper method of the same name. The class holds no state of
 * its own, so its methods can be called in any order.
 */
package com.syberel.ifit.config.dao;

import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.syberel.ifit.config.dao.mapper.NodeStepCfgStateMapper;
import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;
import com.syberel.ifit.dao.AbstractDao;

import java.util.Collections;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 云测网络里的各个节点业务测试流程状态查询Dao
 */
public class NodeStepCfgStateDao extends AbstractDao {
    /**
     * 根据nodeIds查询节点的cfg Config状态
     **/
    public List<NodeStepCfgStateEntity> findByNodeIdsAndType(List<String> nodeIds, String stepCfgType) {
        // The empty list returned here is immutable, so a caller that adds to the result must copy
        // it first.
        if (AnlyCollectionUtils.isEmpty(nodeIds)) {
            return Collections.emptyList();
        }

        NodeStepCfgStateMapper mapper = getMapper(NodeStepCfgStateMapper.class);
        return mapper.findByNodeIdsAndType(nodeIds, stepCfgType);
    }

    /**
     * 根据状态查询指定nodeId的下发状态
     **/
    public List<NodeStepCfgStateEntity> findByState(List<String> nodeIds, String stepCfgType, String state) {
        // Only nodeIds is guarded; stepCfgType and state reach the mapper as given, even when
        // null.
        if (AnlyCollectionUtils.isEmpty(nodeIds)) {
            return Collections.emptyList();
        }

        NodeStepCfgStateMapper mapper = getMapper(NodeStepCfgStateMapper.class);
        return mapper.findByState(nodeIds, stepCfgType, state);
    }

    /**
     * All entities go to the mapper in a single batch call; an empty batch is dropped here rather
     * than sent.
     */
    public void saveConfig(List<NodeStepCfgStateEntity> cfgStates) {
        if (AnlyCollectionUtils.isEmpty(cfgStates)) {
            return;
        }

        NodeStepCfgStateMapper mapper = getMapper(NodeStepCfgStateMapper.class);
        mapper.saveConfig(cfgStates);
    }

    public void updateConfigState(List<NodeStepCfgStateEntity> entities) {
        if (AnlyCollectionUtils.isEmpty(entities)) {
            return;
        }

        NodeStepCfgStateMapper mapper = getMapper(NodeStepCfgStateMapper.class);
        mapper.updateConfigState(entities);
    }

    /**
     * One state, message and caller-supplied updateTime are passed for the whole id list in a
     * single mapper call, rather than one call per id.
     */
    public void updateConfigStateByIds(List<String> ids, String cfgType, String state, String stateMsg, long updateTime) {
        if (AnlyCollectionUtils.isEmpty(ids)) {
            return;
        }

        NodeStepCfgStateMapper mapper = getMapper(NodeStepCfgStateMapper.class);
        mapper.updateConfigStateByIds(ids, cfgType, state, stateMsg, updateTime);
    }

    /**
     * Works the same way as updateConfigStateByIds, but the rows are chosen by nodeRssUuids
     * instead of ids.
     */
    public void updateConfigStateByNodeRssUuids(List<String> nodeRssUuids, String cfgType, String state, String stateMsg, long updateTime) {
        if (AnlyCollectionUtils.isEmpty(nodeRssUuids)) {
            return;
        }

        NodeStepCfgStateMapper mapper = getMapper(NodeStepCfgStateMapper.class);
        mapper.updateConfigStateByNodeRssUuids(nodeRssUuids, cfgType, state, stateMsg, updateTime);
    }

    /**
     * Records one taskId for every listed id in a single mapper call;
     * updateConfigsubTaskIDByNodeRssUuids below does the same keyed by nodeRssUuids.
     */
    public void updateConfigsubTaskIDByIds(List<String> ids, String cfgType, String taskId, long updateTime) {
        if (AnlyCollectionUtils.isEmpty(ids)) {
            return;
        }

        NodeStepCfgStateMapper mapper = getMapper(NodeStepCfgStateMapper.class);
        mapper.updateConfigsubTaskIDByIds(ids, cfgType, taskId, updateTime);
    }

    public void updateConfigsubTaskIDByNodeRssUuids(List<String> nodeRssUuids, String cfgType, String taskId, long updateTime) {
        if (AnlyCollectionUtils.isEmpty(nodeRssUuids)) {
            return;
        }

        NodeStepCfgStateMapper mapper = getMapper(NodeStepCfgStateMapper.class);
        mapper.updateConfigsubTaskIDByNodeRssUuids(nodeRssUuids, cfgType, taskId, updateTime);
    }

    /**
     * 根据nodeIds查询节点状态
     * **/
    public List<NodeStepCfgStateEntity> findByNodeIds(List<String> nodeIds) {
        // Unlike findByNodeIdsAndType, no step type is passed to the mapper, so only nodeIds
        // narrows the query.
        if (AnlyCollectionUtils.isEmpty(nodeIds)) {
            return Collections.emptyList();
        }

        NodeStepCfgStateMapper mapper = getMapper(NodeStepCfgStateMapper.class);
        return mapper.findByNodeIds(nodeIds);
    }

    /**
     * 删除这些stepcfg中的某些配置
     *
     * @param nodeIds     nodeIds
     * @param stepCfgType stepCfgType
     */
    public void deleteByNodeIdsAndType(@Param("nodeIds") List<String> nodeIds, String stepCfgType) {
        // When nodeIds is empty nothing is deleted, even if stepCfgType is set.
        if (AnlyCollectionUtils.isEmpty(nodeIds)) {
            return;
        }
        NodeStepCfgStateMapper mapper = getMapper(NodeStepCfgStateMapper.class);
        mapper.deleteByNodeIdsAndType(nodeIds, stepCfgType);
    }
}
