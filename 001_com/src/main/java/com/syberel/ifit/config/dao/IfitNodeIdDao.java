/*
 * Gives access to Ifit node id bookkeeping through IfitNodeIdMapper: a stored maximum node id that
 * can be read and overwritten, a pool of recycled ids that can be listed, added to and removed
 * from, and per-NE records that link an NE to its Ifit node id. Every method fetches the mapper
 * from the inherited getMapper and forwards its arguments, so any order between reading the
 * maximum, taking a recycled id and recording it is left to callers.
 */
package com.syberel.ifit.config.dao;

import com.syberel.ifit.config.dao.mapper.IfitNodeIdMapper;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.dao.AbstractDao;

import java.util.List;
import java.util.Map;

public class IfitNodeIdDao extends AbstractDao {
    public IfitNodeIdDao() {
    }

    public int getMaxNodeId() {
        IfitNodeIdMapper nodeMapper = this.getMapper(IfitNodeIdMapper.class);
        return nodeMapper.getMaxNodeId();
    }

    public void updateMaxNodeId(int nodeId) {
        IfitNodeIdMapper nodeMapper = this.getMapper(IfitNodeIdMapper.class);
        nodeMapper.updateMaxNodeId(nodeId);
    }

    public List<Integer> getRecycleNode() {
        IfitNodeIdMapper nodeMapper = this.getMapper(IfitNodeIdMapper.class);
        return nodeMapper.getRecycleNode();
    }

    public void insertNeNode(Map<String, Object> paramMap) {
        IfitNodeIdMapper nodeMapper = this.getMapper(IfitNodeIdMapper.class);
        nodeMapper.insertNeNode(paramMap);
    }

    public void deleteNeNode(String neuuid) {
        IfitNodeIdMapper nodeMapper = this.getMapper(IfitNodeIdMapper.class);
        nodeMapper.deleteNeNode(neuuid);
    }

    public void deleteRecycleNode(int id) {
        IfitNodeIdMapper nodeMapper = this.getMapper(IfitNodeIdMapper.class);
        // Forwards to the mapper method spelled deleteRycycleNode, so search for that name when
        // tracing this call.
        nodeMapper.deleteRycycleNode(id);
    }

    public void insertRecycleNode(int id) {
        IfitNodeIdMapper nodeMapper = this.getMapper(IfitNodeIdMapper.class);
        nodeMapper.insertRecycleNode(id);
    }

    /**
     * The result is a boxed Integer, so null is a possible value and callers must check before
     * unboxing.
     */
    public Integer getIfitNodeId(String nodeId) {
        IfitNodeIdMapper nodeMapper = this.getMapper(IfitNodeIdMapper.class);
        return nodeMapper.getIfitNodeId(nodeId);
    }

    public List<NodeCfgStateEntity> getAllNeNodes() {
        IfitNodeIdMapper nodeMapper = this.getMapper(IfitNodeIdMapper.class);
        return nodeMapper.getALLNeNodes();
    }

    public void batchInsertNeNodes(List<NodeCfgStateEntity> neNodes) {
        IfitNodeIdMapper nodeMapper = this.getMapper(IfitNodeIdMapper.class);
        nodeMapper.batchInsertNeNodes(neNodes);
    }

    public void batchUpdateNeNodes(List<NodeCfgStateEntity> neNodes) {
        IfitNodeIdMapper nodeMapper = this.getMapper(IfitNodeIdMapper.class);
        nodeMapper.batchUpdateNeNodes(neNodes);
    }
}
