/*
 * Reads and writes per-node configuration state records through NodeCfgStateMapper. Queries and
 * counts go by a NodeCfgStateQueryDto, and writes save, update or delete lists of
 * NodeCfgStateEntity or update rows by id. Methods that take a config type first normalize it: any
 * type containing "LEARNING" is sent to the mapper as "IFIT", so reads, updates and deletes for
 * those types all use the same key. List-taking methods skip the mapper on null or empty input,
 * and the finders then return an empty list instead of querying.
 */
package com.syberel.ifit.config.dao;

import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.syberel.ifit.config.dao.mapper.NodeCfgStateMapper;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.vo.NodeCfgStateQueryDto;
import com.syberel.ifit.dao.AbstractDao;

import java.util.Collections;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.dao.DataAccessException;

public class NodeCfgStateDao extends AbstractDao {
    private static final String LEARNING = "LEARNING";
    private static final String IFIT = "IFIT";

    public NodeCfgStateDao() {
    }

    public List<NodeCfgStateEntity> queryStateByDto(NodeCfgStateQueryDto dto) {
        NodeCfgStateMapper mapper = this.getMapper(NodeCfgStateMapper.class);
        return mapper.queryStateByDto(dto);
    }

    public long count(NodeCfgStateQueryDto dto) {
        NodeCfgStateMapper mapper = this.getMapper(NodeCfgStateMapper.class);
        return mapper.count(dto);
    }

    public void saveConfig(List<NodeCfgStateEntity> cfgStates) {
        // Null or empty input returns without touching the mapper; updateConfigState,
        // updateNodeIdCfgState and updateNodeIdsForNes use the same guard.
        if (!AnlyCollectionUtils.isEmpty(cfgStates)) {
            NodeCfgStateMapper mapper = this.getMapper(NodeCfgStateMapper.class);
            mapper.saveConfig(cfgStates);
        }
    }

    public void updateConfigState(List<NodeCfgStateEntity> cfgStates) {
        if (!AnlyCollectionUtils.isEmpty(cfgStates)) {
            NodeCfgStateMapper mapper = this.getMapper(NodeCfgStateMapper.class);
            mapper.updateConfigState(cfgStates);
        }

    }

    /**
     * cfgType must be non-null because contains is called on it; the check is a substring test, so
     * a type such as "IFIT_LEARNING" is written as "IFIT", while any type without the substring
     * passes through unchanged.
     */
    public void updateConfigStateByIds(List<String> ids, String cfgType, String state, String detailedState, long updateTime) {
        if (!AnlyCollectionUtils.isEmpty(ids)) {
            NodeCfgStateMapper mapper = this.getMapper(NodeCfgStateMapper.class);
            // Learning config types are stored under the IFIT type
            if (cfgType.contains("LEARNING")) {
                mapper.updateConfigStateByIds(ids, "IFIT", state, detailedState, updateTime);
            } else {
                mapper.updateConfigStateByIds(ids, cfgType, state, detailedState, updateTime);
            }

        }
    }

    /**
     * Unlike the list-based update, this has no check on id and always calls the mapper; cfgType
     * gets the same LEARNING-to-IFIT mapping.
     */
    public void updateDetailStateById(String id, String cfgType, String detailedState, long updateTime) {
        NodeCfgStateMapper mapper = this.getMapper(NodeCfgStateMapper.class);
        if (cfgType.contains("LEARNING")) {
            mapper.updateDetailStateById(id, "IFIT", detailedState, updateTime);
        } else {
            mapper.updateDetailStateById(id, cfgType, detailedState, updateTime);
        }

    }

    public List<NodeCfgStateEntity> findByNodeIdsAndCfgType(@Param("nodeIds") List<String> nodeIds, String cfgType) {
        // Collections.emptyList() skips the database call and is immutable, so callers must copy
        // it before adding elements.
        if (AnlyCollectionUtils.isEmpty(nodeIds)) {
            return Collections.emptyList();
        } else {
            NodeCfgStateMapper mapper = this.getMapper(NodeCfgStateMapper.class);
            return cfgType.contains("LEARNING") ? mapper.findByNodeIdsAndCfgType(nodeIds, "IFIT") : mapper.findByNodeIdsAndCfgType(nodeIds, cfgType);
        }
    }

    public List<NodeCfgStateEntity> findByState(@Param("nodeIds") List<String> nodeIds, String cfgType, String state) {
        if (AnlyCollectionUtils.isEmpty(nodeIds)) {
            return Collections.emptyList();
        } else {
            NodeCfgStateMapper mapper = this.getMapper(NodeCfgStateMapper.class);
            // The state filter is passed through unchanged; only the config type is normalized.
            return cfgType.contains("LEARNING") ? mapper.findByState(nodeIds, "IFIT", state) : mapper.findByState(nodeIds, cfgType, state);
        }
    }

    /**
     * A LEARNING type deletes with "IFIT" as the type, the same key the reads and updates use.
     */
    public void deleteByNodeIdsAndCfgType(@Param("nodeIds") List<String> nodeIds, String cfgType) {
        if (!AnlyCollectionUtils.isEmpty(nodeIds)) {
            NodeCfgStateMapper mapper = this.getMapper(NodeCfgStateMapper.class);
            if (cfgType.contains("LEARNING")) {
                mapper.deleteByNodeIdsAndCfgType(nodeIds, "IFIT");
            } else {
                mapper.deleteByNodeIdsAndCfgType(nodeIds, cfgType);
            }

        }
    }

    /**
     * Unlike the other queries, this count takes no config type and no node list, only a deploy
     * state.
     */
    public int countByDeployState(@Param("deployState") String deployState) {
        NodeCfgStateMapper mapper = this.getMapper(NodeCfgStateMapper.class);
        return mapper.countByDeployState(deployState);
    }

    public List<NodeCfgStateEntity> getAllEnableCfgNodes() {
        NodeCfgStateMapper mapper = this.getMapper(NodeCfgStateMapper.class);
        return mapper.getAllEnableCfgNodes();
    }

    public void updateNodeIdCfgState(List<NodeCfgStateEntity> cfgStates) throws DataAccessException {
        if (!AnlyCollectionUtils.isEmpty(cfgStates)) {
            NodeCfgStateMapper mapper = this.getMapper(NodeCfgStateMapper.class);
            mapper.updateNodeIdCfgState(cfgStates);
        }
    }

    public void updateNodeIdsForNes(List<NodeCfgStateEntity> cfgStates) {
        if (!AnlyCollectionUtils.isEmpty(cfgStates)) {
            NodeCfgStateMapper mapper = this.getMapper(NodeCfgStateMapper.class);
            mapper.updateNodeIdsForNes(cfgStates);
        }
    }

    /**
     * The result is a boxed Integer, so callers must check it for null before unboxing.
     */
    public Integer getNeedReassignedNodeIdNeAmount(String deviceType) {
        NodeCfgStateMapper mapper = this.getMapper(NodeCfgStateMapper.class);
        return mapper.getNeedReassignedNodeIdNeAmount(deviceType);
    }
}
