package com.syberel.ifit.config.dao.mapper;

import com.syberel.ifit.config.persistence.model.WhitelistRuleDeviceRelation;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 设备ID与可采集规则id列表关系表的mapper类
 *
 */
public interface WhitelistRuleDeviceRelationMapper {
    /**
     * 合并设备ID与规则关系
     *
     * @param relation 设备组id与设备与规则关系
     */
    void mergeIntoWhitelistRuleDeviceRelation(@Param("relation")  WhitelistRuleDeviceRelation relation);

    /**
     * 删除设备与规则关系
     *
     * @param ruleIds 规则id列表
     * @param whiteListGroupId 白名单组id
     * @param deviceId 网元id
     */
    void deleteWhitelistRuleDeviceRelation(@Param("deviceId") String deviceId,
        @Param("whiteListGroupId") String whiteListGroupId,
        @Param("ruleIds") List<String> ruleIds
    );

    /**
     * 查询设备组与可采集规则关系
     *
     * @param relation 设备组与可采集规则关系请求
     * @return 查询请求数据
     */
    List<Map<String, Object>> getWhitelistRuleDeviceRelation(@Param("relation") WhitelistRuleDeviceRelation relation);

    /**
     * 传入nodeId,whiteListGroupId 更新status状态
     * @param deviceId 网元id
     * @param whiteListGroupId  组id
     * @param status 状态
     * @param ruleIds 规则id列表
     */
    void updateWhitelistRuleDeviceRelationStatus(
        @Param("deviceId") String deviceId,
        @Param("whiteListGroupId") String whiteListGroupId,
        @Param("status") String status,
        @Param("ruleIds") List<String> ruleIds);
}
