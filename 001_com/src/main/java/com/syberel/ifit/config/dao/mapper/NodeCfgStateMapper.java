package com.syberel.ifit.config.dao.mapper;

import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.vo.NodeCfgStateQueryDto;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 节点配置数据MAPPER
 */
public interface NodeCfgStateMapper {
    /**
     * 根据参数查询相应的配置
     * 
     * @param nodeCfgStateQueryDto 参数
     * @return List
     */
    List<NodeCfgStateEntity> queryStateByDto(NodeCfgStateQueryDto nodeCfgStateQueryDto);

    /**
     * 保存配置
     *
     * @param nodeCfgStateEntities list
     */
    void saveConfig(List<NodeCfgStateEntity> nodeCfgStateEntities);

    /**
     * 更新配置状态
     *
     * @param nodeCfgStateEntities list
     */
    void updateConfigState(List<NodeCfgStateEntity> nodeCfgStateEntities);

    /**
     * 根据nodeIds和配置类型更新配置状态
     *
     * @param nodeIds     节点ids
     * @param cfgType 配置类型
     * @param state 状态
     * @param detailedState 详细状态
     * @param updateTime 更新时间
     */
    void updateConfigStateByIds(@Param("nodeIds") List<String> nodeIds, @Param("cfgType") String cfgType, @Param("state") String state,
        @Param("detailedState") String detailedState, @Param("updateTime") long updateTime);

    /**
     * 根据nodeId和配置类型更新配置状态
     * 
     * @param nodeId              节点id
     * @param cfgType          节点类型
     * @param detailedState    更新的状态
     * @param updateTime       更新时间
     */
    void updateDetailStateById(@Param("nodeId") String nodeId, @Param("cfgType") String cfgType,
        @Param("detailedState") String detailedState, @Param("updateTime") long updateTime);

    /**
     * 批量查询数据
     *
     * @param nodeIds     节点ids
     * @param cfgType 配置类型
     * @return List
     */
    List<NodeCfgStateEntity> findByNodeIdsAndCfgType(@Param("nodeIds") List<String> nodeIds, @Param("cfgType") String cfgType);

    /**
     * 查询数据
     *
     * @param nodeIds     节点ids
     * @param cfgType 配置类型
     * @param state       状态
     * @return List
     */
    List<NodeCfgStateEntity> findByState(@Param("nodeIds") List<String> nodeIds, @Param("cfgType") String cfgType, @Param("state") String state);

    /**
     * 状态查询
     * 
     * @param dto 参数
     * @return long 结果数量
     */
    long count(NodeCfgStateQueryDto dto);

    /**
     * 根据id和配置类型删除配置数据
     *
     * @param nodeIds nodeId列表
     * @param cfgType 配置类型
     */
    void deleteByNodeIdsAndCfgType(@Param("nodeIds") List<String> nodeIds, @Param("cfgType") String cfgType);

    /**
     * 根据部署状态查询个数
     *
     * @param deployState 部署状态
     * @return 个数
     */
    int countByDeployState(@Param("deployState") String deployState);

    /**
     * 获取所有开启配置的数据
     *
     * @return 开启配置的数据
     */
    List<NodeCfgStateEntity> getAllEnableCfgNodes();

    /**
     * 更新NodeId配置
     *
     * @param nodeCfgStateEntities  更新数据列表
     */
    void updateNodeIdCfgState(List<NodeCfgStateEntity> nodeCfgStateEntities);

    /**
     * 更新NodeId配置
     *
     * @param nodeCfgStateEntities  更新数据列表
     */
    void updateNodeIdsForNes(List<NodeCfgStateEntity> nodeCfgStateEntities);

    /**
     * 查询未分配/重新分配 节点id的网元数量
     *
     * @param cfgType      配置类型
     * @return 分配个数
     */
    Integer getNeedReassignedNodeIdNeAmount(@Param("cfgType") String cfgType);
}
