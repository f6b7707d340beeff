/*
 * Data access for device entries under whitelist rules. It merges relations in and, for one device
 * and group, removes or changes the status of a set of rules. Each method gets a mapper from the
 * inherited getMapper and passes its arguments through unchanged.
 */
package com.syberel.ifit.config.dao;

import com.syberel.ifit.config.dao.mapper.WhitelistRuleDeviceRelationMapper;
import com.syberel.ifit.config.persistence.model.WhitelistRuleDeviceRelation;
import com.syberel.ifit.dao.AbstractDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class WhitelistRuleDeviceRelationDao extends AbstractDao {
    /**
     * 添加或更新白名单规则中的设备信息
     *
     * @param deviceInfos 白名单规则中的设备列表
     */
    public void mergeIntoWhitelistRuleDeviceRelation(Collection<WhitelistRuleDeviceRelation> deviceInfos) {
        final WhitelistRuleDeviceRelationMapper mapper = this.getMapper(WhitelistRuleDeviceRelationMapper.class);
        // Merges relations one mapper call at a time, in iteration order. An empty collection does
        // nothing, and a null one throws NullPointerException.
        deviceInfos.forEach(mapper::mergeIntoWhitelistRuleDeviceRelation);
    }

    /**
     * 删除白名单规则中的设置
     *
     * @param deviceId 设备id
     * @param whiteListGroupId 白名单组id
     * @param ruleIds 规则id列表
     */
    public void deleteWhitelistRuleDeviceRelation(String deviceId, String whiteListGroupId,
        List<String> ruleIds) {
        WhitelistRuleDeviceRelationMapper mapper = this.getMapper(WhitelistRuleDeviceRelationMapper.class);
        // Deletion is scoped by device id, group id and a rule id list, so one call can clear
        // several rules for one device in one group.
        mapper.deleteWhitelistRuleDeviceRelation(deviceId, whiteListGroupId, ruleIds);
    }

    /**
     * 获取白名单规则中的设备
     *
     * @param deviceInfo 查询条件
     * @return 结果列表
     */
    public List<Map<String, Object>> getWhitelistRuleDeviceRelation(WhitelistRuleDeviceRelation deviceInfo) {
        final WhitelistRuleDeviceRelationMapper mapper = this.getMapper(WhitelistRuleDeviceRelationMapper.class);
        // The query condition is a relation object rather than a separate DTO, and rows come back
        // as column-name maps.
        return mapper.getWhitelistRuleDeviceRelation(deviceInfo);
    }

    /**
     * 更新白名单规则中的设备
     *
     * @param deviceId 设备id
     * @param whiteListGroupId 白名单组id
     * @param status 状态
     * @param ruleIds 规则id列表
     */
    public void updateWhitelistRuleDeviceRelationStatus(String deviceId, String whiteListGroupId, String status,
        List<String> ruleIds) {
        final WhitelistRuleDeviceRelationMapper mapper = this.getMapper(WhitelistRuleDeviceRelationMapper.class);
        // Uses the same device, group and rule id scoping as deleteWhitelistRuleDeviceRelation, so
        // one status string is applied to every listed rule in one call.
        mapper.updateWhitelistRuleDeviceRelationStatus(deviceId, whiteListGroupId, status, ruleIds);
    }
}
