package com.syberel.ifit.config.dao.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * ifit流id
 */
public interface IfitShareFlowIdMapper {
    /**
     * 获取最大流id
     *
     * @return 最大流id
     */
    int getMaxFlowId();

    /**
     * 获取可复用流id的id
     *
     * @return 可复用流id的id
     */
    int queryAvailableFlowId();

    /**
     * 将分配的flowid记录下来
     *
     * @param flowId        flowId
     * @param interfaceUuid interfaceUuid
     */
    void insertFlowId(@Param("flowId") int flowId, @Param("interfaceUuid") String interfaceUuid);

    /**
     * 删除flowid记录
     *
     * @param flowId flowId值
     */
    void deleteFlowId(int flowId);

    /**
     * 根据ifcId列表删除flowId
     *
     * @param ifcIds ifcId列表
     */
    void deleteFlowIdsByIfcs(@Param("ifcIds") List<String> ifcIds);

    /**
     * 查询可复用的流id列表
     *
     * @return 可以复用的流id列表
     */
    List<Integer> queryFlowId();

    /**
     * 查询可复用的流id值的数量
     *
     * @return 可以复用的流id值的数量
     */
    int getFlowIdCount();
}
