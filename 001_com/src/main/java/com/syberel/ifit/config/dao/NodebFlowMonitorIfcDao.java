/*
 * Data access for monitored interface records: each method fetches NodebFlowMonitorIfcMapper and
 * delegates a single call to it. Batch writes and id-based lookups first check their collection
 * with Spring's CollectionUtils.isEmpty; for null or empty input they do nothing or return an
 * empty list. The DTO-based query and count, the per-node success count and the unfiltered total
 * pass straight through without checks. The class keeps no state between calls.
 */
package com.syberel.ifit.config.dao;

import com.syberel.ifit.config.dao.mapper.NodebFlowMonitorIfcMapper;
import com.syberel.ifit.config.vo.QueryNodebFlowMonitorIfcDto;
import com.syberel.ifit.dao.AbstractDao;
import com.syberel.sqmipranservice.model.NodebFlowMonitorIfcInfo;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.springframework.util.CollectionUtils;

/**
 * NodebFlowMonitorIfc数据操作类
 */
public class NodebFlowMonitorIfcDao extends AbstractDao {

    /**
     * 新增NodebFlowMonitorIfc
     *
     * @param nodebFlowMonitorIfcs List NodebFlowMonitorIfcInfo对象
     */
    public void insertNodebFlowMonitorIfcs(List<NodebFlowMonitorIfcInfo> nodebFlowMonitorIfcs) {
        // Null or empty input is skipped, so no empty batch reaches the mapper.
        if (!CollectionUtils.isEmpty(nodebFlowMonitorIfcs)) {
            NodebFlowMonitorIfcMapper nodebFlowMonitorIfcMapper = getMapper(NodebFlowMonitorIfcMapper.class);
            nodebFlowMonitorIfcMapper.insertNodebFlowMonitorIfcs(nodebFlowMonitorIfcs);
        }
    }

    /**
     * 删除NodebFlowMonitorIfc
     *
     * @param nodebFlowMonitorIfcs List NodebFlowMonitorIfcInfo对象
     */
    public void deleteNodebFlowMonitorIfcs(List<NodebFlowMonitorIfcInfo> nodebFlowMonitorIfcs) {
        if (!CollectionUtils.isEmpty(nodebFlowMonitorIfcs)) {
            NodebFlowMonitorIfcMapper nodebFlowMonitorIfcMapper = getMapper(NodebFlowMonitorIfcMapper.class);
            nodebFlowMonitorIfcMapper.deleteNodebFlowMonitorIfcs(nodebFlowMonitorIfcs);
        }
    }

    /**
     * 根据ifcIds查询NodebFlowMonitorIfc
     *
     * @param ifcIds List String对象
     * @return List NodebFlowMonitorIfcInfo对象
     */
    public List<NodebFlowMonitorIfcInfo> queryNodebFlowMonitorIfcsByIfcIds(List<String> ifcIds) {
        // For null or empty ifcIds, the immutable empty list at the end is returned without a
        // mapper call, so callers must not add to it.
        if (!CollectionUtils.isEmpty(ifcIds)) {
            NodebFlowMonitorIfcMapper nodebFlowMonitorIfcMapper = getMapper(NodebFlowMonitorIfcMapper.class);
            return nodebFlowMonitorIfcMapper.queryNodebFlowMonitorIfcsByIfcIds(ifcIds);
        }
        return Collections.emptyList();
    }

    /**
     * The DTO is passed as is, with no null or empty check at this level.
     */
    public List<NodebFlowMonitorIfcInfo> queryNodebFlowMonitorIfcs(QueryNodebFlowMonitorIfcDto dto) {
        NodebFlowMonitorIfcMapper mapper = getMapper(NodebFlowMonitorIfcMapper.class);
        return mapper.queryNodebFlowMonitorIfcs(dto);
    }

    /**
     * Takes the same DTO type as queryNodebFlowMonitorIfcs, so a page of rows and its total count
     * can be built from one filter object.
     */
    public long countNodebFlowMonitorIfcs(QueryNodebFlowMonitorIfcDto dto) {
        NodebFlowMonitorIfcMapper mapper = getMapper(NodebFlowMonitorIfcMapper.class);
        return mapper.countNodebFlowMonitorIfcs(dto);
    }

    /**
     * nodeId and vpnName reach the mapper unchecked, even when null.
     */
    public long countSuccessIfcsByNodeId(String nodeId, String vpnName) {
        NodebFlowMonitorIfcMapper mapper = getMapper(NodebFlowMonitorIfcMapper.class);
        return mapper.countSuccessIfcsByNodeId(nodeId, vpnName);
    }

    /**
     * 更新NodebFlowMonitorIfc
     *
     * @param nodebFlowMonitorIfcs List NodebFlowMonitorIfcInfo对象
     */
    public void updateNodebFlowMonitorIfcs(List<NodebFlowMonitorIfcInfo> nodebFlowMonitorIfcs) {
        if (!CollectionUtils.isEmpty(nodebFlowMonitorIfcs)) {
            NodebFlowMonitorIfcMapper nodebFlowMonitorIfcMapper = getMapper(NodebFlowMonitorIfcMapper.class);
            nodebFlowMonitorIfcMapper.updateNodebFlowMonitorIfcs(nodebFlowMonitorIfcs);
        }
    }

    /**
     * 查询流程检查接口统计
     *
     * @return 数量
     */
    public long queryMonitorIfcsCount() {
        // No argument narrows this count at this level; it returns whatever the mapper's count
        // reports.
        NodebFlowMonitorIfcMapper nodebFlowMonitorIfcMapper = getMapper(NodebFlowMonitorIfcMapper.class);
        return nodebFlowMonitorIfcMapper.queryMonitorIfcsCount();
    }

    /**
     * 根据流程检测接口ids查询流程检测接口信息
     *
     * @param testIds Set 流程检测接口ids
     * @return List ifc对象
     */
    public List<NodebFlowMonitorIfcInfo> queryNodebFlowMonitorIfcsByTestIds(Set<String> testIds) {
        // The Set parameter means duplicate test ids are already gone before the query. Null or
        // empty input returns an empty list without a mapper call.
        if (!CollectionUtils.isEmpty(testIds)) {
            NodebFlowMonitorIfcMapper nodebFlowMonitorIfcMapper = getMapper(NodebFlowMonitorIfcMapper.class);
            return nodebFlowMonitorIfcMapper.queryNodebFlowMonitorIfcsByTestIds(testIds);
        }
        return Collections.emptyList();
    }
}
