package com.syberel.srv.network.testmgr.dao;

import com.huawei.sqm.common.Page;
import com.huawei.sqm.common.Test;
import com.syberel.srv.network.testmgr.vo.VpnTestVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * deleteVpn binds the id array as idArray, and updateTestStatus binds newType as newStatus.
 * updateY1731TestStatus binds string markers as ids rather than numeric ids. Both Srv6 methods
 * take a whole VpnTestVo list for one batched statement.
 */
@SuppressWarnings("unchecked")
public interface VpnMapper {
    /**
     * 插入VPN记录
     *
     * @param vpnList vpn列表
     */
    void insertVpnList(@Param("vpnList") List<VpnTestVo> vpnList);

    /**
     * 查询vpn监视列表(分页)
     *
     * @param page
     * @return List<Map < String, String>>
     */
    List<Map<String, String>> getVpnList(Page page);

    /**
     * 计数
     *
     * @param page
     * @return int
     */
    int count(Page page);

    /**
     * 删除vpn监视
     *
     * @param vpnIdArray
     * @param monitorProtocal
     */
    void deleteVpn(@Param("idArray") long[] vpnIdArray, @Param("monitorProtocal") String monitorProtocal);

    /**
     * 更新VPN测试的状态
     *
     * @param newType
     * @param test
     */
    void updateTestStatus(@Param("newStatus") int newType, @Param("test") Test test);

    /**
     * 更新y1731 VPN测试的状态
     *
     * @param newType
     * @param markList
     */
    void updateY1731TestStatus(@Param("newStatus") int newType, @Param("ids") List<String> markList);

    /**
     * 为分配了Srv6 VPN监视更新ALL_VPN_TEST
     *
     * @param vpnList
     */
    void updateSrv6VpnMonitorsToAllVpnTest(@Param("vpnList") List<VpnTestVo> vpnList);

    /**
     * 取消分配了Srv6 VPN监视的情况下，从ALL_VPN_TEST删除测试信息
     *
     * @param vpnList
     */
    void deleteSrv6VpnMonitorsFromAllVpnTest(@Param("vpnList") List<VpnTestVo> vpnList);
}
