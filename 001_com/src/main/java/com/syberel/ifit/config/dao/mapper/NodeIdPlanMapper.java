package com.syberel.ifit.config.dao.mapper;

import com.syberel.sqmipranservice.model.NodeIdPlanInfo;
import com.syberel.sqmipranservice.model.QueryNodeIdPlanInfoReq;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 节点id规划 Mapper
 */
public interface NodeIdPlanMapper {
    /**
     * 保存节点id规划
     *
     * @param planNodeIdPlanInfo 节点id规划
     */
    void createNodeIdPlanInfo(NodeIdPlanInfo planNodeIdPlanInfo);

    /**
     * 删除节点id规划
     *
     * @param id 主键
     */
    void deleteNodeIdPlanInfo(int id);

    /**
     * 查询节点id规划列表
     *
     * @param queryNodeIdPlanInfoReq 节点id规划请求对象
     * @return 节点id规划列表
     */
    List<NodeIdPlanInfo> queryNodeIdPlanInfoList(QueryNodeIdPlanInfoReq queryNodeIdPlanInfoReq);

    /**
     * 查询节点id已分配数量
     * @param start 节点id起始值
     * @param end 节点id结束值
     * @return 分配个数
     */
    Integer getAssignedNodeIdIfitNeAmount(@Param("segmentStart")int start, @Param("segmentEnd")int end);
}
