package com.syberel.ifit.config.dao.mapper;

import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;

import java.util.List;
import java.util.Map;

/**
 * ifit 节点id Mapper
 */
public interface IfitNodeIdMapper {
    /**
     * 获取节点最大值记录
     *
     * @return 节点最大值记录
     */
    int getMaxNodeId();

    /**
     * 更新节点最大id
     *
     * @param maxNodeId 节点id最大值
     */
    void updateMaxNodeId(int maxNodeId);

    /**
     * 将可以复用的节点id存起来
     *
     * @param nodeId 可以复用的节点id
     */
    void insertRecycleNode(int nodeId);

    /**
     * 删除可复用的nodeid表中的数据
     *
     * @param nodeId nodeId值
     */
    void deleteRycycleNode(int nodeId);

    /**
     * 获取可复用节点id
     *
     * @return 可复用节点id列表
     */
    List<Integer> getRecycleNode();

    /**
     * 存储ne和nodeid的对应关系
     *
     * @param neIds    neIds
     */
    void insertNeNode(Map<String, Object> neIds);

    /**
     * 删除ne和nodeid的对应关系
     *
     * @param neId neId值
     */
    void deleteNeNode(String neId);

    /**
     * 获取ne和nodeid的对应关系
     *
     * @param neId neId
     * @return nodeid
     */
    Integer getIfitNodeId(String neId);

    /**
     * 查询 全部网元和Ifit NodeId的对应关系
     *
     * @return 网元Id和nodeId的对应关系
     */
    List<NodeCfgStateEntity> getALLNeNodes();

    /**
     * 插入映射关系
     *
     * @param insertNodes 插入映射关系的列表
     */
    void batchInsertNeNodes(List<NodeCfgStateEntity> insertNodes);

    /**
     * 更新映射关系
     *
     * @param updateNodes 更新映射关系的列表
     */
    void batchUpdateNeNodes(List<NodeCfgStateEntity> updateNodes);
}
