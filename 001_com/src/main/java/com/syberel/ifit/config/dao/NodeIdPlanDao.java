/*
 * Creates, deletes and lists node id plan entries through NodeIdPlanMapper, as a Spring component;
 * a plan is deleted by its segment number. getAssignedNodeIdIfitNeAmount forwards a start and an
 * end node id to the mapper, and whether those bounds are inclusive is decided by the mapper
 * query.
 */
package com.syberel.ifit.config.dao;

import com.syberel.ifit.config.dao.mapper.NodeIdPlanMapper;
import com.syberel.ifit.dao.CommonAbstractDao;
import com.syberel.sqmipranservice.model.NodeIdPlanInfo;
import com.syberel.sqmipranservice.model.QueryNodeIdPlanInfoReq;

import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Component;

@Component
public class NodeIdPlanDao extends CommonAbstractDao {
    public void createNodeIdPlanInfo(NodeIdPlanInfo nodeIdPlanInfo) throws DataAccessException {
        NodeIdPlanMapper mapper = this.getMapper(NodeIdPlanMapper.class);
        mapper.createNodeIdPlanInfo(nodeIdPlanInfo);
    }

    public void deleteNodeIdPlanInfo(int segmentNo) throws DataAccessException {
        NodeIdPlanMapper mapper = this.getMapper(NodeIdPlanMapper.class);
        mapper.deleteNodeIdPlanInfo(segmentNo);
    }

    public List<NodeIdPlanInfo> queryNodeIdPlanInfoList(QueryNodeIdPlanInfoReq queryNodeIdPlanInfoReq) throws DataAccessException {
        NodeIdPlanMapper mapper = this.getMapper(NodeIdPlanMapper.class);
        return mapper.queryNodeIdPlanInfoList(queryNodeIdPlanInfoReq);
    }

    /**
     * The result is a boxed Integer, so callers must guard against null before unboxing; the range
     * is passed as two separate ints in start, end order.
     */
    public Integer getAssignedNodeIdIfitNeAmount(int startNodeId, int endNodeId) {
        NodeIdPlanMapper mapper = this.getMapper(NodeIdPlanMapper.class);
        return mapper.getAssignedNodeIdIfitNeAmount(startNodeId, endNodeId);
    }
}
