package com.syberel.ifit.config.dao.mapper;

import com.syberel.sqmipranservice.model.NodebFlowMonitorInfo;
import com.syberel.sqmipranservice.model.NodebFlowMonitorKeyInfo;
import com.syberel.sqmipranservice.model.PageCondition;
import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorReq;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * NODEB FLOW 监控 Mapper
 */
public interface NodebFlowMonitorMapper {
    /**
     *  添加监控信息
     *
     * @param nodebFlowMonitors nodebFlowMonitorInfo 列表
     */
    void insertNodebFlowMonitors(@Param("nodebFlowMonitors") List<NodebFlowMonitorInfo> nodebFlowMonitors);

    /**
     *  保存(添加或更新）监控信息
     *
     * @param nodebFlowMonitor  测试模型
     */
    void mergeIntoNodebFlowMonitor(@Param("nodebFlowMonitor") NodebFlowMonitorInfo nodebFlowMonitor);

    /**
     *  更新监控信息
     *
     * @param nodebFlowMonitors nodebFlowMonitor 列表
     */
    void updateNodebFlowMonitors(@Param("nodebFlowMonitors") List<NodebFlowMonitorInfo> nodebFlowMonitors);

    /**
     *  删除监控信息
     *
     * @param nodebFlowMonitors nodebFlowMonitor 列表
     */
    void deleteNodebFlowMonitors(@Param("nodebFlowMonitors") List<NodebFlowMonitorInfo> nodebFlowMonitors);

    /**
     *  获取监控信息
     *
     * @param queryNodebFlowMonitorReq 查询模型 入参
     * @param pageCondition 分页入参
     * @param queryCities 用户城市名称
     * @return 监控信息出参
     */
    List<NodebFlowMonitorInfo> queryNodebFlowMonitors(@Param("queryNodebFlowMointorReq") QueryNodebFlowMonitorReq queryNodebFlowMonitorReq,
        @Param("page") PageCondition pageCondition, @Param("userCityName") String queryCities);

    /**
     *  获取监控数量
     *
     * @param queryNodebFlowMonitorReq 查询模型 入参
     * @param queryCities 用户城市名称
     * @return 监控实例数量
     */
    Integer queryNodebFlowMonitorCount(@Param("queryNodebFlowMointorReq") QueryNodebFlowMonitorReq queryNodebFlowMonitorReq,
        @Param("userCityName") String queryCities);

    /**
     * 根据监控任务唯一标识查询对应监控实例信息
     *
     * @param nodebFlowMonitorKeys 监控任务 唯一标识 列表
     * @return List<NodebFlowMonitorInfo>
     */
    List<NodebFlowMonitorInfo> queryNodebFlowMonitorsByKeys(
        @Param("nodebFlowMonitorKeys") List<NodebFlowMonitorKeyInfo> nodebFlowMonitorKeys);

    /**
     * 统计已存在的网元NodeId数量
     *
     * @param srcNodeIds 网元NodeId 列表
     * @return long 已存在的数量
     */
    long countExistNodeIdNums(@Param("nodeIds") List<String> srcNodeIds);
}
