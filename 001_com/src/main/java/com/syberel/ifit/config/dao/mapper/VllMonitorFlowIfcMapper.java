package com.syberel.ifit.config.dao.mapper;

import com.syberel.ifit.config.po.VllMonitorFlowPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * VLL监控流接口持久化mapper
 *
 */
public interface VllMonitorFlowIfcMapper {
    /**
     * 根据modify_mode查询待采集的流数
     *
     * @param measureMode 用户修改后的采集模式
     * @return 待采集的成功流数
     */
    Integer getIfitVllMonitorFlowIfcCountByMode(@Param("measureMode") String measureMode);

    /**
     * 查询全量的VLL流
     *
     * @return 待采集的流
     */
    List<VllMonitorFlowPo> getIfitVllMonitorFlowIfcs();


    /**
     * 批量删除监控流接口数据
     *
     * @param vllMonitorFlowIfcs 待删除流
     */
    void deleteVllMonitorFlowIfcs(@Param("vllMonitorFlowIfcs") List<VllMonitorFlowPo> vllMonitorFlowIfcs);

    /**
     * 批量插入监控流接口数据
     *
     * @param vllMonitorFlowIfcs 待插入流
     */
    void insertVllMonitorFlowIfcs(@Param("vllMonitorFlowIfcs") List<VllMonitorFlowPo> vllMonitorFlowIfcs);

    /**
     * 批量更新监控流与接口信息表
     *
     * @param vllMonitorFlowIfcs 待修改流
     */
    void updateVllMonitorFlowIfcs(@Param("vllMonitorFlowIfcs") List<VllMonitorFlowPo> vllMonitorFlowIfcs);
}
