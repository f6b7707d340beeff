package com.syberel.ifit.config.dao.mapper;

import com.syberel.ifit.model.staticflow.dto.StaticFlowMonitorKeyInfo;
import com.syberel.sqmipranservice.model.PageCondition;
import com.syberel.sqmipranservice.model.QueryStaticFlowMonitorReq;
import com.syberel.sqmipranservice.model.StaticFlowMonitorInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 静态流监控实例持久化mapper
 *
 */
public interface StaticFlowMonitorMapper {
    /**
     * 批量新增
     *
     * @param staticFlowMonitors 新增对象
     */
    void insertStaticFlowMonitors(@Param("staticFlowMonitors") List<StaticFlowMonitorInfo> staticFlowMonitors);

    /**
     * 按关键字批量更新静态流监控实例表（主任务）
     *
     * @param staticFlowMonitors 待修改对象
     */
    void updateStaticFlowMonitorsByKey(@Param("staticFlowMonitors") List<StaticFlowMonitorInfo> staticFlowMonitors
    );

    /**
     * 按关键字批量更新静态流监控实例表（MODIFY状态，更新收敛状态与监控类型）
     *
     * @param staticFlowMonitors 待修改对象
     */
    void updateStaticFlowModifyByKey(@Param("staticFlowMonitors") List<StaticFlowMonitorInfo> staticFlowMonitors
    );

    /**
     * 删除静态流监控实例
     *
     * @param staticFlowMonitors 要删除的静态流列表
     */
    void deleteStaticFlowMonitors(@Param("staticFlowMonitors") List<StaticFlowMonitorInfo> staticFlowMonitors);

    /**
     * 根据flowId查询静态流监控实例
     *
     * @param flowIdList 静态流FlowId列表
     * @return List
     */
    List<StaticFlowMonitorInfo> queryStaticFlowMonitorsByFlowId(@Param("flowIdList") List<String> flowIdList);

    /**
     * 根据五元组查询静态流监控实例主任务
     *
     * @param staticFlowMonitorKeyInfos 静态流监控实例关键信息列表
     * @return List
     */
    List<StaticFlowMonitorInfo> queryStaticFlowMonitorsByKey(
            @Param("staticFlowMonitorKeyInfos") List<StaticFlowMonitorKeyInfo> staticFlowMonitorKeyInfos);

    /**
     * 根据分页、箱体过滤条件等查询本地静态流监控实例信息
     *
     * @param queryStaticFlowMonitorReq 查询请求信息
     * @param page                      分页
     * @param userCityName              用户所属城市名称
     * @return List
     */
    List<StaticFlowMonitorInfo> queryStaticFlowMonitorInfos(
            @Param("queryStaticFlowMonitorReq") QueryStaticFlowMonitorReq queryStaticFlowMonitorReq,
            @Param("page") PageCondition page, @Param("userCityName") String userCityName);

    /**
     * 根据查询条件查询本地静态流监控实例数目
     *
     * @param queryStaticFlowMonitorReq 查询请求信息
     * @param userCityName              用户所属城市名称
     * @return Integer
     */
    Integer queryStaticFlowMonitorCount(
            @Param("queryStaticFlowMonitorReq") QueryStaticFlowMonitorReq queryStaticFlowMonitorReq,
            @Param("userCityName") String userCityName);

    /**
     * 查询待创建的静态流源宿网元是否都存在
     *
     * @param nodeIds 待查询网元ids
     * @return 网元个数
     */
    long countExistNodeIdNums(@Param("nodeIds") List<String> nodeIds);
}
