package com.syberel.ifit.config.dao.mapper;

import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.syberel.sqmipranservice.model.IfitMonitorReq;

import java.util.List;

/**
 * 查詢現網的vpn監控實例
 *
 */
public interface VpnMonitorListInfoMapper {
    /**
     * 查询srv6采集数据分页
     *
     * @param ifitMonitorReq iFIT监控实例查询请求
     * @return 实例数据
     */
    List<Srv6VpnMonitorInfoDb> getIfitMonitoringListInfos(IfitMonitorReq ifitMonitorReq);

    /**
     * 查询srv6监控总数
     *
     * @return 总数
     */
    Integer getIfitMonitorTotalCount();
}
