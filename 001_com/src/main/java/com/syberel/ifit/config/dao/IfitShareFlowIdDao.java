/*
 * Manages shared Ifit flow ids tied to interface UUIDs through IfitShareFlowIdMapper, as a Spring
 * component: reading the highest id and the id count, querying an id through queryAvailableFlowId,
 * inserting an id for an interface, and deleting ids singly or by interface list. Every method
 * declares Spring's DataAccessException and returns the mapper result with no checks.
 */
package com.syberel.ifit.config.dao;

import com.syberel.ifit.config.dao.mapper.IfitShareFlowIdMapper;
import com.syberel.ifit.dao.CommonAbstractDao;

import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Component;

@Component
public class IfitShareFlowIdDao extends CommonAbstractDao {
    public int getMaxFlowId() throws DataAccessException {
        return this.getMapper(IfitShareFlowIdMapper.class).getMaxFlowId();
    }

    /**
     * Stores the flow id together with the interface UUID, the same key that deleteFlowIdsByIfcs
     * takes as a list.
     */
    public void insertFlowId(int flowId, String interfaceUuid) throws DataAccessException {
        this.getMapper(IfitShareFlowIdMapper.class).insertFlowId(flowId, interfaceUuid);
    }

    public void deleteFlowIdsByIfcs(List<String> ifcIds) throws DataAccessException {
        this.getMapper(IfitShareFlowIdMapper.class).deleteFlowIdsByIfcs(ifcIds);
    }

    public void deleteFlowId(int flowId) throws DataAccessException {
        this.getMapper(IfitShareFlowIdMapper.class).deleteFlowId(flowId);
    }

    public int queryAvailableFlowId() throws DataAccessException {
        return this.getMapper(IfitShareFlowIdMapper.class).queryAvailableFlowId();
    }

    public List<Integer> queryFlowId() throws DataAccessException {
        return this.getMapper(IfitShareFlowIdMapper.class).queryFlowId();
    }

    public int getFlowIdCount() throws DataAccessException {
        return this.getMapper(IfitShareFlowIdMapper.class).getFlowIdCount();
    }
}
