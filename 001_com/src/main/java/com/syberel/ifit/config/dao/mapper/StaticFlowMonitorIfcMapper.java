package com.syberel.ifit.config.dao.mapper;

import com.huawei.sqm.common.Page;
import com.syberel.ifit.config.pool.staticflow.model.AnlyFlowIdMaterial;
import com.syberel.ifit.config.pool.staticflow.model.MeasureChangeModel;
import com.syberel.ifit.model.staticflow.dto.StaticFlowInventoryModel;
import com.syberel.sqmipranservice.model.AutoMonitorInstance;
import com.syberel.sqmipranservice.model.PageCondition;
import com.syberel.sqmipranservice.model.QueryStaticFlowMonitorIfcsReq;
import com.syberel.sqmipranservice.model.StaticFlowMonitorIfcInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 静态流监控实例持久化mapper
 *
 */
public interface StaticFlowMonitorIfcMapper {
    /**
     * 批量新增
     *
     * @param staticFlowMonitorIfcs 新增对象
     */
    void insertStaticFlowMonitorIfcs(
            @Param("staticFlowMonitorIfcs") List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcs);

    /**
     * 删除静态流监控实例
     *
     * @param staticFlowMonitorIfcs 要删除的静态流监控实例列表
     */
    void deleteStaticFlowMonitorIfcs(
            @Param("staticFlowMonitorIfcs") List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcs);

    /**
     * 根据监控实例key五元组查询本地已存在的监控实例信息
     *
     * @param staticFlowMonitorIfcs 静态流监控实例列表
     * @return List
     */
    List<StaticFlowMonitorIfcInfo> queryStaticFlowMonitorIfcsByInstanceKey(
            @Param("staticFlowMonitorIfcs") List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcs);

    /**
     * 更新静态流监控实例
     *
     * @param staticFlowMonitorIfcs 静态流监控实例列表
     */
    void updateStaticFlowMonitorIfcs(
            @Param("staticFlowMonitorIfcs") List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcs);

    /**
     * 更新静态流监控实例的测量模式和采集周期
     *
     * @param staticFlowMonitorIfcs 静态流监控实例列表
     * @param autoMonitorInstance   静态流测量模式请求信息
     */
    void updateStaticFlowMeasureMode(
            @Param("staticFlowMonitorIfcs") List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcs,
            @Param("autoMonitorInstance") AutoMonitorInstance autoMonitorInstance);

    /**
     * 根据分页、监控实例周期等条件查询本地静态流监控实例信息
     *
     * @param queryStaticFlowMonitorIfcsReq 查询请求信息
     * @param page                          分页
     * @return List
     */
    List<StaticFlowMonitorIfcInfo> queryStaticFlowMonitorIfcInfos(
            @Param("queryStaticFlowMonitorIfcsReq") QueryStaticFlowMonitorIfcsReq queryStaticFlowMonitorIfcsReq,
            @Param("page") PageCondition page);

    /**
     * 根据查询条件查询本地静态流监控实例数目
     *
     * @param queryStaticFlowMonitorIfcsReq 查询请求信息
     * @return Integer
     */
    Integer queryStaticFlowMonitorIfcCount(
            @Param("queryStaticFlowMonitorIfcsReq") QueryStaticFlowMonitorIfcsReq queryStaticFlowMonitorIfcsReq);

    /**
     * 根据NCE流ID(e2e)查询监控实例状态信息
     *
     * @param nceFlowIds 要查询的nce流ID列表
     * @return List
     */
    List<MeasureChangeModel> queryE2eFlows(@Param("nceFlowIds") List<String> nceFlowIds);

    /**
     * 根据监控实例ID查询监控实例状态信息
     *
     * @param instanceIds 要查询流附着的监控实例ID列表
     * @return List
     */
    List<MeasureChangeModel> queryTraceFlows(@Param("instanceIds") List<String> instanceIds);

    /**
     * 根据测量模式统计所有静态流下未删除的接口个数
     *
     * @param measureMode 测量模式
     * @return count
     */
    Integer queryFlowIfcCountByMeasureMode(@Param("measureMode") String measureMode);

    /**
     * 根据NCE流ID查询可以修改测量模式的监控实例
     *
     * @param nceFlowIds 要查询的nce流ID列表
     * @return List
     */
    List<MeasureChangeModel> queryCanDisableFlows(@Param("nceFlowIds") List<String> nceFlowIds);

    /**
     * 查询超过禁用宽限期的流
     *
     * @param currentTime 当前时间
     * @return List
     */
    List<MeasureChangeModel> queryToDisableFlow(@Param("currentTime") long currentTime);

    /**
     * 查询静态流下帧构造接口
     *
     * @param page 分页参数
     * @return list
     */
    List<StaticFlowInventoryModel> selectAnlyFlowId(Page page);

    /**
     * 查询旧流的静态流flowId素材
     *
     * @return List
     */
    List<AnlyFlowIdMaterial> queryStaticFlowIdMaterialsWithOldFlow();

    /**
     * 更新静态流监控实例的flowId
     *
     * @param staticFlowMonitorIfcs 静态流监控实例列表
     */
    void updateStaticFlowMonitorIfcsFlowId(
            @Param("staticFlowMonitorIfcs") List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcs);
}
