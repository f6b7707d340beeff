package com.syberel.ifit.config.dao.mapper;

import com.huawei.sqm.common.Page;
import com.syberel.sqmipranservice.model.IfitMonitoringVllData;
import com.syberel.sqmipranservice.model.ResultStatus;
import com.syberel.sqmipranservice.model.VllMonitorInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * vll监控实例持久化mapper
 *
 */
public interface VllMonitorMapper {
    /**
     * 批量新增vll监控
     *
     * @param vllMonitors 要保存的vll监控列表
     */
    void insertVllMonitors(@Param("vllMonitors") List<VllMonitorInfo> vllMonitors);

    /**
     * 根据ID修改vll监控状态和失败原因
     *
     * @param resultStatuses 要修改的监控实例结果集状态
     */
    void updateVllMonitorsByIds(@Param("resultStatuses") List<ResultStatus> resultStatuses);

    /**
     * 根据vllId修改vll监控实例的描述
     *
     * @param vllMonitors 待修改的vll监控列表
     */
    void updateVllMonitorsDesc(@Param("vllMonitors") List<VllMonitorInfo> vllMonitors);

    /**
     * 根据分页参数查询vll数据
     *
     * @param page 分页
     * @return vll信息列表
     */
    List<VllMonitorInfo> select(Page page);


    /**
     * 批量删除vll监控实例
     *
     * @param vllMonitors 要删除的vll列表
     */
    void deleteVllMonitors(@Param("vllMonitors") List<VllMonitorInfo> vllMonitors);

    /**
     * 修改vll监控实例
     *
     * @param vllMonitors 要更新的vll列表
     */
    void updateVllMonitors(@Param("vllMonitors") List<VllMonitorInfo> vllMonitors);

    /**
     * 分頁查詢 vll VllId iRan islb
     *
     * @param vllMonitorKeys 查询条件
     * @return page
     */
    List<VllMonitorInfo> getVllMonitoringListInfos(@Param("vllMonitorKeys") IfitMonitoringVllData vllMonitorKeys);

    /**
     * 查询已经下发的vll总数
     *
     * @return 创建监控实例成功和创建监控实例部分成功的vll总个数
     */
    Integer queryVllMonitorCount();

    /**
     * 查询vll监控状态为非失败的个数
     *
     * @return 查询vll监控状态为非失败的个数
     */
    Integer queryVllMonitorsCountsStatusNotFailure();

    /**
     * 通过网元ID查询vll列表
     *
     * @param nodeIds 网元Id列表
     * @return 符合条件的vll列表
     */
    List<VllMonitorInfo> queryVllMonitorByNodeIds(@Param("nodeIds") List<String> nodeIds);

    /**
     * 通过vll monitor serviceId查询vll列表
     *
     * @param serviceIds serviceId列表
     * @return 符合条件的vll列表
     */
    List<VllMonitorInfo> queryVllMonitorByServiceIds(@Param("serviceIds") List<String> serviceIds);

    /**
     * 查询已手工采的VLL实例
     *
     * @param measureMode 测量模式
     * @return VLL实例列表
     */
    List<VllMonitorInfo> queryVllByManualMode(@Param("manualMode") String measureMode);
}
