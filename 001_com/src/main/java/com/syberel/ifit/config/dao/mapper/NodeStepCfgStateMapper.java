package com.syberel.ifit.config.dao.mapper;

import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 根据配置类型和nodeId获取数据库中存在的数据
 */
public interface NodeStepCfgStateMapper {
    /**
     * 根据nodeId列表和配置类型
     *
     * @param nodeIds        ifit
     * @param stepCfgType 配置类型
     * @return 结果
     */
    List<NodeStepCfgStateEntity> findByNodeIdsAndType(
        @Param("nodeIds") List<String> nodeIds, @Param("stepCfgType") String stepCfgType);

    /**
     * 根据nodeId列表，配置类型，配置状态获得符合条件的数据
     *
     * @param nodeIds        ifit
     * @param stepCfgType    配置类型
     * @param state          下发状态
     * @return 结果
     */
    List<NodeStepCfgStateEntity> findByState(@Param("nodeIds") List<String> nodeIds,
        @Param("stepCfgType") String stepCfgType,
        @Param("state") String state);

    /**
     * 查询数据
     *
     * @param nodeRssUuids nodeRssUuids
     * @return List
     */
    List<NodeStepCfgStateEntity> findByNodeIds(@Param("nodeIds") List<String> nodeRssUuids);

    /**
     * 存入Nodeid
     *
     * @param nodeStepCfgStateEntities 下发任务信息列表
     */
    void saveConfig(List<NodeStepCfgStateEntity> nodeStepCfgStateEntities);

    /**
     * 更新下发任务列表
     *
     * @param nodeIds        nodeid列表
     * @param stepCfgType    配置类型
     * @param state          状态
     * @param stateMsg       状态描述
     * @param updateTime     更新时间
     */
    void updateConfigStateByIds(
        @Param("nodeIds") List<String> nodeIds, @Param("stepCfgType") String stepCfgType,
        @Param("state") String state, @Param("stateMsg") String stateMsg,
        @Param("updateTime") long updateTime);

    /**
     * 更新任务状态
     *
     * @param nodeStepCfgStateEntities 要更新的任务信息
     */
    void updateConfigState(List<NodeStepCfgStateEntity> nodeStepCfgStateEntities);

    /**
     * 删除nodeId
     *
     * @param configs        nodeid列表
     * @param stepCfgType 配置类型
     */
    void deleteByNodeIdsAndType(@Param("nodeIds") List<String> configs,
        @Param("stepCfgType") String stepCfgType);

    /**
     * 更新下发任务列表中的任务id
     *
     * @param nodeRssIds      nodeid列表
     * @param stepCfgType  配置类型
     * @param subTaskId       子任务id
     * @param updateTime      更新时间
     */
    void updateConfigsubTaskIDByIds(
        @Param("nodeIds") List<String> nodeRssIds, @Param("stepCfgType") String stepCfgType,
        @Param("taskId") String subTaskId, @Param("updateTime") long updateTime);

    /**
     * 更新任务列表
     *
     * @param nodeRssUuids   设备uuid列表
     * @param stepCfgType       配置类型
     * @param state             更新状态
     * @param stateMsg          状态描述
     * @param updateTime        更新时间
     */
    void updateConfigStateByNodeRssUuids(
        @Param("nodeRssUuids") List<String> nodeRssUuids, @Param("stepCfgType") String stepCfgType,
        @Param("state") String state, @Param("stateMsg") String stateMsg,
        @Param("updateTime") long updateTime);

    /**
     * 根据nodeRssUuids更新subTask
     *
     * @param nodeRssUuids nodeRssUuids
     * @param stepCfgType     配置类型
     * @param subTaskId    subTaskId
     * @param updateTime   updateTime
     */
    void updateConfigsubTaskIDByNodeRssUuids(
        @Param("nodeRssUuids") List<String> nodeRssUuids, @Param("stepCfgType") String stepCfgType,
        @Param("taskId") String subTaskId, @Param("updateTime") long updateTime);

}
