package com.syberel.ifit.config.dao.mapper;

import com.syberel.ifit.config.vo.QueryNodebFlowMonitorIfcDto;
import com.syberel.sqmipranservice.model.NodebFlowMonitorIfcInfo;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

/**
 * NODEB FLOW 监控流 Mapper
 */
public interface NodebFlowMonitorIfcMapper {
    /**
     *  添加监控流信息
     *
     * @param nodebFlowMonitorIfcs nodebFlowMonitorIfcInfo 列表
     */
    void insertNodebFlowMonitorIfcs(@Param("nodebFlowMonitorIfcs") List<NodebFlowMonitorIfcInfo> nodebFlowMonitorIfcs);

    /**
     *  保存(添加或更新）监控流信息
     *
     * @param nodebFlowMonitorIfc 监控接口模型
     */
    void mergeIntoNodebFlowMonitorIfc(@Param("nodebFlowMonitorIfc") NodebFlowMonitorIfcInfo nodebFlowMonitorIfc);

    /**
     *  删除监控流信息
     *
     * @param nodebFlowMonitorIfcs nodebFlowMonitorIfcInfo 列表
     */
    void deleteNodebFlowMonitorIfcs(@Param("nodebFlowMonitorIfcs") List<NodebFlowMonitorIfcInfo> nodebFlowMonitorIfcs);

    /**
     *  通过监控接口ID查询对应监控接口信息
     *
     * @param ifcIds 监控接口ID列表
     * @return 查询到的NodebFlowMonitorIfcInfo列表
     */
    List<NodebFlowMonitorIfcInfo> queryNodebFlowMonitorIfcsByIfcIds(@Param("ifcIds") List<String> ifcIds);

    /**
     *  更新监控流信息
     *
     * @param nodebFlowMonitorIfcs nodebFlowMonitorIfcInfo 列表
     */
    void updateNodebFlowMonitorIfcs(@Param("nodebFlowMonitorIfcs") List<NodebFlowMonitorIfcInfo> nodebFlowMonitorIfcs);

    /**
     *  获取监控流信息
     *
     * @param dto dto
     * @return dto
     */
    List<NodebFlowMonitorIfcInfo> queryNodebFlowMonitorIfcs(QueryNodebFlowMonitorIfcDto dto);

    /**
     *  获取监控流数量
     *
     * @param dto dto
     * @return dto
     */
    long countNodebFlowMonitorIfcs(QueryNodebFlowMonitorIfcDto dto);

    /**
     *  通过nodeId获取成功的接口个数
     *
     * @param nodeId nodeId
     * @param queryVpnName queryVpnName
     * @return 成功的接口个数
     */
    long countSuccessIfcsByNodeId(@Param("nodeId") String nodeId, @Param("vpnName") String queryVpnName);

    /**
     * 查询所有监控流接口数量
     *
     * @return long
     */
    long queryMonitorIfcsCount();

    /**
     * 根据测试任务ID获取监控流信息列表
     *
     * @param testIds 测试任务ID列表
     * @return 监控流信息
     */
    List<NodebFlowMonitorIfcInfo> queryNodebFlowMonitorIfcsByTestIds(@Param("testIds") Set<String> testIds);
}
