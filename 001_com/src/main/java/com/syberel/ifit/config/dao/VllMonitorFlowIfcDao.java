/*
 * Reads and writes VLL monitor flow interface rows, held as VllMonitorFlowPo, through
 * VllMonitorFlowIfcMapper from the inherited getMapper. The three batch writes skip the database
 * for null or empty lists. The two reads take no list argument and always run their query.
 */
package com.syberel.ifit.config.dao;

import com.syberel.ifit.config.dao.mapper.VllMonitorFlowIfcMapper;
import com.syberel.ifit.config.po.VllMonitorFlowPo;
import com.syberel.ifit.dao.AbstractDao;

import java.util.List;

import org.springframework.util.CollectionUtils;

/**
 * VllMonitorFlowIfcDao<br>
 *
 */
public class VllMonitorFlowIfcDao extends AbstractDao {

    /**
     * getIfitVllMonitorFlowIfcCountByMode
     *
     * @param measureMode measureMode
     * @return Integer
     */
    public Integer getIfitVllMonitorFlowIfcCountByMode(String measureMode) {
        VllMonitorFlowIfcMapper mapper = getMapper(VllMonitorFlowIfcMapper.class);
        // The measure mode string is passed unchecked, and the mapper's count comes back as is.
        return mapper.getIfitVllMonitorFlowIfcCountByMode(measureMode);
    }

    /**
     * getIfitVllMonitorFlowIfcs<br>
     *
     * @return List<VllMonitorFlowPo>
     */
    public List<VllMonitorFlowPo> getIfitVllMonitorFlowIfcs() {
        VllMonitorFlowIfcMapper mapper = getMapper(VllMonitorFlowIfcMapper.class);
        // No filter argument is supplied, so the selection is fixed in the mapper statement.
        return mapper.getIfitVllMonitorFlowIfcs();
    }

    /**
     * deleteVllMonitorFlowIfcs
     *
     * @param vllMonitorFlows vllMonitorFlows
     */
    public void deleteVllMonitorFlowIfcs(List<VllMonitorFlowPo> vllMonitorFlows) {
        // Delete, insert and update share this check: a null or empty list makes no mapper call.
        if (!CollectionUtils.isEmpty(vllMonitorFlows)) {
            VllMonitorFlowIfcMapper mapper = getMapper(VllMonitorFlowIfcMapper.class);
            mapper.deleteVllMonitorFlowIfcs(vllMonitorFlows);
        }
    }

    /**
     * insertVllMonitorFlowIfcs
     *
     * @param vllMonitorFlows vllMonitorFlows
     */
    public void insertVllMonitorFlowIfcs(List<VllMonitorFlowPo> vllMonitorFlows) {
        if (!CollectionUtils.isEmpty(vllMonitorFlows)) {
            // Insert uses the same empty check as delete, so an empty batch never reaches the
            // mapper.
            VllMonitorFlowIfcMapper mapper = getMapper(VllMonitorFlowIfcMapper.class);
            mapper.insertVllMonitorFlowIfcs(vllMonitorFlows);
        }
    }

    /**
     * updateVllMonitorFlowIfcs
     *
     * @param vllMonitorFlows vllMonitorFlows
     */
    public void updateVllMonitorFlowIfcs(List<VllMonitorFlowPo> vllMonitorFlows) {
        if (!CollectionUtils.isEmpty(vllMonitorFlows)) {
            VllMonitorFlowIfcMapper mapper = getMapper(VllMonitorFlowIfcMapper.class);
            mapper.updateVllMonitorFlowIfcs(vllMonitorFlows);
        }
    }

}
