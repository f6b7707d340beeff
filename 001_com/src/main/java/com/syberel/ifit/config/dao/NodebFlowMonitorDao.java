/*
 * Persists flow-monitor records together with their monitored interface records.
 * NodebFlowMonitorMapper handles the parent rows and NodebFlowMonitorIfcMapper the child rows. The
 * write methods act on the parents first, then flatten every parent's monitoredIfcs into one list
 * through getNodebFlowMonitorIfcs, so the children are written from the same input without a
 * separate argument. Batch insert, update and delete send whole lists in one mapper call, while
 * the merge calls the mapper once per record. The paged query turns the page number into a row
 * offset and adds a domainType filter before calling the mapper; the other lookups and counts go
 * straight to the mapper.
 */
package com.syberel.ifit.config.dao;

import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.syberel.ifit.config.dao.mapper.NodebFlowMonitorIfcMapper;
import com.syberel.ifit.config.dao.mapper.NodebFlowMonitorMapper;
import com.syberel.ifit.config.pool.model.DeleteEnum;
import com.syberel.ifit.dao.AbstractDao;
import com.syberel.sqmipranservice.model.FilterExpression;
import com.syberel.sqmipranservice.model.NodebFlowMonitorIfcInfo;
import com.syberel.sqmipranservice.model.NodebFlowMonitorInfo;
import com.syberel.sqmipranservice.model.NodebFlowMonitorKeyInfo;
import com.syberel.sqmipranservice.model.PageCondition;
import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorReq;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.springframework.util.CollectionUtils;

/**
 * NodebFlowMonitor数据操作类
 */
public class NodebFlowMonitorDao extends AbstractDao {

    /**
     * 新增NodebFlowMonitor
     *
     * @param nodebFlowMonitors List NodebFlowMonitorInfo对象
     */
    public void insertNodebFlowMonitors(List<NodebFlowMonitorInfo> nodebFlowMonitors) {
        // An empty list skips the parent insert; the child step below then collects no interfaces
        // and is skipped as well.
        if (!CollectionUtils.isEmpty(nodebFlowMonitors)) {
            NodebFlowMonitorMapper nodebFlowMonitorMapper = getMapper(NodebFlowMonitorMapper.class);
            nodebFlowMonitorMapper.insertNodebFlowMonitors(nodebFlowMonitors);
        }

        // Children come only from each passed monitor's monitoredIfcs, so interfaces not attached
        // to one of these monitors are never inserted here.
        List<NodebFlowMonitorIfcInfo> nodebFlowMonitorIfcs = getNodebFlowMonitorIfcs(nodebFlowMonitors);
        if (!CollectionUtils.isEmpty(nodebFlowMonitorIfcs)) {
            NodebFlowMonitorIfcMapper nodebFlowMonitorIfcMapper = getMapper(NodebFlowMonitorIfcMapper.class);
            nodebFlowMonitorIfcMapper.insertNodebFlowMonitorIfcs(nodebFlowMonitorIfcs);
        }
    }

    /**
     * 逐条合并NodebFlowMonitor及其流程检测接口
     *
     * @param nodebFlowMonitors List NodebFlowMonitorInfo对象
     */
    public void mergeIntoNodebFlowMonitors(Collection<NodebFlowMonitorInfo> nodebFlowMonitors) {
        if (AnlyCollectionUtils.isEmpty(nodebFlowMonitors)) {
            return;
        }
        NodebFlowMonitorMapper nodebFlowMonitorMapper = getMapper(NodebFlowMonitorMapper.class);
        // Each record is merged by its own mapper call in the collection's iteration order, so n
        // monitors cost n calls rather than one batch.
        nodebFlowMonitors.forEach(nodebFlowMonitorMapper::mergeIntoNodebFlowMonitor);

        List<NodebFlowMonitorIfcInfo> nodebFlowMonitorIfcs = getNodebFlowMonitorIfcs(nodebFlowMonitors);
        NodebFlowMonitorIfcMapper nodebFlowMonitorIfcMapper = getMapper(NodebFlowMonitorIfcMapper.class);
        // When no monitor carries interfaces this forEach does nothing, so no separate emptiness
        // check is needed.
        nodebFlowMonitorIfcs.forEach(nodebFlowMonitorIfcMapper::mergeIntoNodebFlowMonitorIfc);
    }

    /**
     * 更新NodebFlowMonitor
     *
     * @param nodebFlowMonitors List NodebFlowMonitorInfo对象
     * @param isUpdateIfc       boolean 是否更新流程检测接口
     */
    public void updateNodebFlowMonitors(List<NodebFlowMonitorInfo> nodebFlowMonitors, boolean isUpdateIfc) {
        if (!CollectionUtils.isEmpty(nodebFlowMonitors)) {
            NodebFlowMonitorMapper nodebFlowMonitorMapper = getMapper(NodebFlowMonitorMapper.class);
            nodebFlowMonitorMapper.updateNodebFlowMonitors(nodebFlowMonitors);
        }
        // When isUpdateIfc is false, the stored interface rows stay as they are even if the passed
        // monitors carry changed monitoredIfcs.
        if (isUpdateIfc) {
            List<NodebFlowMonitorIfcInfo> nodebFlowMonitorIfcs = getNodebFlowMonitorIfcs(nodebFlowMonitors);
            if (!CollectionUtils.isEmpty(nodebFlowMonitorIfcs)) {
                NodebFlowMonitorIfcMapper nodebFlowMonitorIfcMapper = getMapper(NodebFlowMonitorIfcMapper.class);
                nodebFlowMonitorIfcMapper.updateNodebFlowMonitorIfcs(nodebFlowMonitorIfcs);
            }
        }
    }

    /**
     * 删除NodebFlowMonitor
     *
     * @param nodebFlowMonitors List NodebFlowMonitorInfo对象
     * @param deleteEnum        需要删除的类型
     */
    public void deleteNodebFlowMonitors(List<NodebFlowMonitorInfo> nodebFlowMonitors, DeleteEnum deleteEnum) {
        // DeleteEnum selects the scope. DELETE_ALL removes parents and interfaces, DELETE_FATHER
        // removes only parents, DELETE_SON removes only interfaces, and any other value removes
        // nothing. For example, DELETE_SON with two monitors holding three interfaces in total
        // deletes those three interface rows and keeps both monitors.
        if (!CollectionUtils.isEmpty(nodebFlowMonitors) && (deleteEnum == DeleteEnum.DELETE_ALL ||
                deleteEnum == DeleteEnum.DELETE_FATHER)) {
            NodebFlowMonitorMapper nodebFlowMonitorMapper = getMapper(NodebFlowMonitorMapper.class);
            nodebFlowMonitorMapper.deleteNodebFlowMonitors(nodebFlowMonitors);
        }

        // Interfaces are collected before the scope is checked, so this flattening runs even for
        // DELETE_FATHER.
        List<NodebFlowMonitorIfcInfo> nodebFlowMonitorIfcs = getNodebFlowMonitorIfcs(nodebFlowMonitors);
        if (!CollectionUtils.isEmpty(nodebFlowMonitorIfcs) && (deleteEnum == DeleteEnum.DELETE_ALL ||
                deleteEnum == DeleteEnum.DELETE_SON)) {
            NodebFlowMonitorIfcMapper nodebFlowMonitorIfcMapper = getMapper(NodebFlowMonitorIfcMapper.class);
            nodebFlowMonitorIfcMapper.deleteNodebFlowMonitorIfcs(nodebFlowMonitorIfcs);
        }
    }

    /**
     * 根据参数查询NodebFlowMonitor
     *
     * @param queryNodebFlowMointorReq QueryNodebFlowMonitorReq对象
     * @param userCityName             城市
     * @return List NodebFlowMonitorInfo对象
     */
    public List<NodebFlowMonitorInfo> queryNodebFlowMonitors(QueryNodebFlowMonitorReq queryNodebFlowMointorReq,
                                                             String userCityName) {
        if (Objects.isNull(queryNodebFlowMointorReq)) {
            return Collections.emptyList();
        }
        // The request's page index starts at 1, while the mapper gets a row offset of (index - 1)
        // * size. For example, page 3 with size 20 gives offset 40 and size 20, and page 1 gives
        // offset 0.
        PageCondition page = new PageCondition();
        page.setIndex((queryNodebFlowMointorReq.getPage().getIndex() - 1) * queryNodebFlowMointorReq.getPage().getSize());
        page.setSize(queryNodebFlowMointorReq.getPage().getSize());
        FilterExpression filterExpression = new FilterExpression();
        filterExpression.setValue(queryNodebFlowMointorReq.getDomainType());
        filterExpression.setExpressionOp(FilterExpression.ExpressionOpEnum.EQUAL);
        filterExpression.setPropertyName("domainType");
        // The domainType expression is appended to the request's own filter list, not to a copy.
        // The caller's request therefore keeps the extra EQUAL filter after this call, and passing
        // the same request again adds it a second time.
        List<FilterExpression> filterExpressions = queryNodebFlowMointorReq.getInventoryFilter()
                .getFilterExpressions();
        filterExpressions.add(filterExpression);
        NodebFlowMonitorMapper nodebFlowMonitorMapper = getMapper(NodebFlowMonitorMapper.class);
        // The mapper receives the request, now holding the domainType filter, together with the
        // separate offset-based page and userCityName.
        return nodebFlowMonitorMapper.queryNodebFlowMonitors(queryNodebFlowMointorReq, page, userCityName);
    }

    /**
     * 根据参数查询NodebFlowMonitor数量
     *
     * @param queryNodebFlowMointorReq QueryNodebFlowMonitorReq对象
     * @param userCityName             城市
     * @return NodebFlowMonitor数量
     */
    public Integer queryNodebFlowMonitorCount(QueryNodebFlowMonitorReq queryNodebFlowMointorReq, String userCityName) {
        // The request passes through unchanged here; unlike queryNodebFlowMonitors, no offset
        // conversion and no domainType expression are added.
        if (Objects.isNull(queryNodebFlowMointorReq)) {
            return 0;
        }
        NodebFlowMonitorMapper nodebFlowMonitorMapper = getMapper(NodebFlowMonitorMapper.class);
        return nodebFlowMonitorMapper.queryNodebFlowMonitorCount(queryNodebFlowMointorReq, userCityName);
    }

    /**
     * 根据主键查询NodebFlowMonitor
     *
     * @param nodebFlowMonitorKeys List NodebFlowMonitorKeyInfo对象
     * @return List NodebFlowMonitorInfo对象
     */
    public List<NodebFlowMonitorInfo> queryNodebFlowMonitorsByKeys(List<NodebFlowMonitorKeyInfo> nodebFlowMonitorKeys) {
        // Only null is short-circuited; an empty key list still reaches the mapper.
        if (Objects.isNull(nodebFlowMonitorKeys)) {
            return Collections.emptyList();
        }
        NodebFlowMonitorMapper nodebFlowMonitorMapper = getMapper(NodebFlowMonitorMapper.class);
        return nodebFlowMonitorMapper.queryNodebFlowMonitorsByKeys(nodebFlowMonitorKeys);
    }

    /**
     * 根据nodebFlowMonitors获取相关的nodebFlowMonitorIfcs
     *
     * @param nodebFlowMonitors Collection NodebFlowMonitorInfo对象
     * @return List NodebFlowMonitorIfcInfo对象
     */
    private List<NodebFlowMonitorIfcInfo> getNodebFlowMonitorIfcs(
            Collection<NodebFlowMonitorInfo> nodebFlowMonitors) {
        // Flattens every monitor's monitoredIfcs into one new list. Monitors whose list is null or
        // empty add nothing, and the result is an empty list, not null, when no monitor has
        // interfaces.
        List<NodebFlowMonitorIfcInfo> nodebFlowMonitorIfcs = new ArrayList<>(10);
        nodebFlowMonitors.forEach(nodebFlowMonitor -> {
            if (!CollectionUtils.isEmpty(nodebFlowMonitor.getMonitoredIfcs())) {
                nodebFlowMonitorIfcs.addAll(nodebFlowMonitor.getMonitoredIfcs());
            }
        });

        return nodebFlowMonitorIfcs;
    }

    /**
     * 统计已存在的nodeId数量
     **/
    public long countExistNodeIdNums(List<String> nodeIds) {
        // A null or empty nodeIds list counts as zero existing nodes, without a mapper call.
        if (CollectionUtils.isEmpty(nodeIds)) {
            return 0;
        }

        NodebFlowMonitorMapper nodebFlowMonitorMapper = getMapper(NodebFlowMonitorMapper.class);
        return nodebFlowMonitorMapper.countExistNodeIdNums(nodeIds);
    }
}
