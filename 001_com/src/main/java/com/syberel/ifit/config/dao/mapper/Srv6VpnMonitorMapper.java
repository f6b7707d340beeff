package com.syberel.ifit.config.dao.mapper;

import com.huawei.sqm.common.Page;
import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.syberel.sqmipranservice.model.PageCondition;
import com.syberel.sqmipranservice.model.ResultStatus;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * vpn增量采集监控实例表mapper
 *
 */
public interface Srv6VpnMonitorMapper {
    /**
     * 批量新增srv6-vpn增量监控实例，
     *
     * @param srv6VpnMonitors srv6实例列表
     */
    void insertL3Srv6VpnMonitors(@Param("srv6VpnMonitors") List<Srv6VpnMonitorInfoDb> srv6VpnMonitors);

    /**
     * 批量新增L2srv6-vpn增量监控实例，
     *
     * @param srv6VpnMonitors srv6实例列表
     */
    void insertL2Srv6VpnMonitors(@Param("srv6VpnMonitors") List<Srv6VpnMonitorInfoDb> srv6VpnMonitors);

    /**
     * 根据ID修改srv6-vpn增量监控实例，
     *
     * @param srv6VpnMonitors srv6实例列表
     */
    void updateSrv6VpnMonitors(@Param("srv6VpnMonitors") List<Srv6VpnMonitorInfoDb> srv6VpnMonitors);

    /**
     * 修改srv6-vpn实例，
     *
     * @param srv6VpnMonitors srv6实例列表
     */
    void updateSrv6VpnInstanceName(@Param("srv6VpnMonitors") List<Srv6VpnMonitorInfoDb> srv6VpnMonitors);


    /**
     * 根据ID修改srv6-vpn增量监控实例 status和failure_reason，
     *
     * @param resultStatuses 待修改的结果集
     */
    void updateSrv6VpnMonitorsByIds(@Param("resultStatuses") List<ResultStatus> resultStatuses);


    /**
     * 批量删除srv6-vpn增量监控实例
     *
     * @param srv6VpnMonitors 待删除的实例列表
     */
    void deleteSrv6VpnMonitors(@Param("srv6VpnMonitors") List<Srv6VpnMonitorInfoDb> srv6VpnMonitors);


    /**
     * 更新srv6-vpn增量监控实例状态为采集状态
     *
     * @param srv6VpnMonitors 待修改信息
     */
    void updateCurrentMeasureMode(@Param("srv6VpnMonitors") List<Srv6VpnMonitorInfoDb> srv6VpnMonitors);

    /**
     * 根据条件查询srv6_vpn实例名称
     *
     * @param srv6VpnMonitor        查询条件
     * @return 返回实例名称 srv6_vpn_name
     */
    String searchSrv6VpnInstance(@Param("srv6VpnMonitor") Srv6VpnMonitorInfoDb srv6VpnMonitor);

    /**
     * 根据分页查询srv6-vpn增量采集实例
     * @param page 分页参数
     * @return 增量采集实例
     */
    List<Srv6VpnMonitorInfoDb> select(Page page);

    /**
     * 查询vpn实例是否存在 by 实例名+网元
     *
     * @param srv6VpnMonitors 查询条件
     * @return 监控实例
     */
    List<Srv6VpnMonitorInfoDb> searchSrv6ByInstanceNameAndNe(@Param("srv6VpnMonitors") List<Srv6VpnMonitorInfoDb> srv6VpnMonitors);

    /**
     * 通过VPN实例名称和部分字段信息查询监控实例的总个数
     * @param querySrv6MointorReq 实例请求
     * @return 个数
     */
    Integer querySrv6MonitorCount(@Param("querySrv6MointorReq") Srv6VpnMonitorInfoDb querySrv6MointorReq);

    /**
     * 通过srv6实例名称查询对应的VPN实例信息
     * @param srv6VpnMonitorInfo 查询条件
     * @param page 分页
     * @return VPN实例信息
     */
    List<Srv6VpnMonitorInfoDb> searchSrv6VpnMonitorsByInfo(@Param("Srv6VpnMonitorInfo") Srv6VpnMonitorInfoDb srv6VpnMonitorInfo,
                                                           @Param("page") PageCondition page);

    /**
     * 通过五元组和srv6实例名称查询是否存在
     * @param srv6MonitorKeys 查询条件封装
     * @return 存在的srv6实例名称
     */
    List<Srv6VpnMonitorInfoDb> searchSrv6VpnMonitors(@Param("srv6MonitorKeys") List<Map<String, String>> srv6MonitorKeys);

    /**
     * 通过五元组来查找vpn实例名称
     * @param srv6MonitorKeys 查询条件封装
     * @return 存在的srv6实例名称
     */
    List<Srv6VpnMonitorInfoDb> querySrv6MonitorsByInstanceName(@Param("srv6MonitorKeys") List<Map<String, String>> srv6MonitorKeys);

    /**
     *  查询五元组是否有删除成功的VPN实例
     * @param srv6MonitorKeys 查询条件封装
     * @return 存在的srv6实例名称
     */
    List<Srv6VpnMonitorInfoDb> querySuccessInstances(@Param("srv6MonitorKeys") List<Map<String, String>> srv6MonitorKeys);

    /**
     * 通过VPN实例的关键字（五元组）查询数据库中是否有重复数据
     *
     * @param srv6MonitorKeys vpn监控实例
     * @return vpn监控实例
     */
    List<Srv6VpnMonitorInfoDb> searchSrv6VpnMonitorsByFiveKeys(@Param("srv6MonitorKeys") List<Map<String, String>> srv6MonitorKeys);

    /**
     * 查询已经下发的l3VPN实例总数
     *
     * @return 已下发的l3VPN实例总个数
     */
    Integer querySrv6MonitorsCounts();

    /**
     * 通过网元ID查找n个VPN实例
     *
     * @param nodeId 网元ID
     * @return VPN实例信息
     */
    List<Srv6VpnMonitorInfoDb> searchSrv6ByNodeId(@Param("nodeId") String nodeId);
}
