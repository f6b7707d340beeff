/*
 * Data access for whitelist groups, their rules and their group instances: each method fetches a
 * PtnIfitWhiteListMapper through the inherited getMapper and forwards to one or more of its
 * statements. Around the raw calls it shapes results in small ways. The two condition-based list
 * queries turn a null or empty result into an empty ArrayList. Row maps from the mapper are
 * grouped into per-key lists, and group lists are indexed into maps by name or by ID. Removing
 * groups cascades by ID through rules, then instances, then the groups, and the two lookup helpers
 * at the end build QueryCond filters and reuse the list queries.
 */
package com.syberel.ifit.config.dao;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.syberel.cbb.common.util.SQMCastUtils;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.dao.mapper.PtnIfitWhiteListMapper;
import com.syberel.ifit.config.dto.QueryCond;
import com.syberel.ifit.config.po.GroupInsPo;
import com.syberel.ifit.config.po.WhiteListGroupPo;
import com.syberel.ifit.config.po.WhiteListRulePo;
import com.syberel.ifit.dao.CommonAbstractDao;
import com.syberel.sqmipranservice.model.WhiteListGroupInfo;
import com.syberel.sqmipranservice.model.WhiteListRuleInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class PtnWhiteListDao extends CommonAbstractDao implements PtnWhiteListCfgConstants {
    private static final OssLog LOGGER = OssLogFactory.getLogger(PtnWhiteListDao.class);

    /**
     * 根据组名统计数据库中已存在的组
     *
     * @param groupNames 组名集合
     * @return 已存在的组数量
     */
    public int countGroupByName(Collection<String> groupNames) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        return mapper.countGroupByName(groupNames);
    }

    /**
     * 根据查询条件查询白名单组数量
     *
     * @param cond 查询条件
     * @return 白名单组数量
     */
    public int countGroup(QueryCond<WhiteListGroupInfo> cond) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        // Same mapper query as the no-argument overload, but with the caller's condition and the
        // flag false; the no-argument form sends a null condition and true.
        return mapper.countGroup(cond, false);
    }

    /**
     * 查询所有白名单数量
     *
     * @return 总数量
     */
    public int countGroup() {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        return mapper.countGroup(null, true);
    }

    /**
     * 根据查询条件查询白名单组
     *
     * @param cond 查询条件
     * @return 白名单组信息
     */
    public List<WhiteListGroupPo> getGroupInfo(QueryCond<WhiteListGroupInfo> cond) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        List<WhiteListGroupPo> result = mapper.getGroupInfo(cond, false);
        // A null or empty mapper result is replaced by a fresh empty list, so callers such as
        // getWhiteListGroupPosByGroupId can call isEmpty and get on it without a null check.
        return CollectionUtils.isEmpty(result) ? new ArrayList<>(0) : result;
    }

    /**
     * 新增白名单组
     *
     * @param groups 组信息
     * @return 新增结果
     */
    public int addGroup(List<WhiteListGroupPo> groups) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        return mapper.addGroup(groups);
    }

    /**
     * 删除白名单组
     *
     * @param groups 组信息
     * @return 删除结果
     */
    public int deleteGroup(List<WhiteListGroupInfo> groups) {
        // The input list must be non-null; duplicate group IDs collapse in the set, and an empty
        // input returns 0 without obtaining a mapper.
        Set<String> groupSet = groups.stream().map(WhiteListGroupInfo::getGroupId).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(groupSet)) {
            return 0;
        }
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        // Rules and then instances tied to these group IDs are deleted before the group rows, and
        // the value returned counts only deleted group rows, not rules or instances.
        mapper.deleteRuleInGroup(groupSet);
        mapper.deleteInsInGroup(groupSet);
        return mapper.deleteGroup(groupSet);
    }

    /**
     * 更新白名单组
     *
     * @param groups 组信息
     * @return 更新结果
     */
    public int updateGroup(List<WhiteListGroupInfo> groups) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        int updateCount = 0;
        // One updateGroupDesc call per group, summing the affected-row counts: three groups of
        // which one matches nothing give 2 when each match updates one row. An empty list returns
        // 0 without any mapper call.
        for (WhiteListGroupInfo group : groups) {
            updateCount += mapper.updateGroupDesc(group);
        }
        return updateCount;
    }

    /**
     * 根据查询条件查询组内规则
     *
     * @param cond 查询条件
     * @return 规则信息
     */
    public List<WhiteListRulePo> getRuleInfo(QueryCond<WhiteListRuleInfo> cond) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        List<WhiteListRulePo> result = mapper.getRuleInfo(cond, false);
        return CollectionUtils.isEmpty(result) ? new ArrayList<>(0) : result;
    }

    /**
     * 计算组内规则
     *
     * @param cond 查询条件
     * @return 规则数量
     */
    public int countRule(QueryCond<WhiteListRuleInfo> cond) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        // Unlike countGroup(cond), which sends false, this count sends true as the flag alongside
        // the condition.
        return mapper.countRule(cond, true);
    }

    /**
     * 新增白名单规则
     *
     * @param rules 规则信息
     * @return 新增结果
     */
    public int addRule(List<WhiteListRulePo> rules) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        return mapper.addRule(rules);
    }

    /**
     * 删除白名单规则
     *
     * @param rules 白名单规则
     * @return 删除结果
     */
    public int deleteRule(List<WhiteListRulePo> rules) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        return mapper.deleteRule(rules);
    }

    /**
     * 下发组实例
     *
     * @param instances 下发的组实例信息
     * @return 组下发结果
     */
    public long addGroupInstance(List<GroupInsPo> instances) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        return mapper.addGroupInstance(instances);
    }

    /**
     * 根据节点获取组名信息
     *
     * @param nodeIds 节点集合
     * @return 节点存在的白名单规则组名
     */
    public Map<String, List<String>> getGroupsInNode(Collection<String> nodeIds) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        List<Map<String, String>> result = mapper.getGroupsInNode(nodeIds);
        LOGGER.warn("getGroupsInNode,result is {}", result);
        Map<String, List<String>> groupInNode = new HashMap<>();
        // Rows are grouped by their nodeRssId value into lists of groupName values in row order,
        // so rows (n1,g1), (n1,g2), (n2,g1) give {n1=[g1,g2], n2=[g1]}. Nodes with no rows are
        // absent from the map, and repeated rows give repeated names.
        for (Map<String, String> line : result) {
            List<String> groupOnNode = groupInNode.computeIfAbsent(line.get("nodeRssId"), (s) -> new ArrayList<>());
            groupOnNode.add(line.get("groupName"));
        }
        return groupInNode;
    }

    /**
     * 根据组名获取对应规则信息
     *
     * @param groupNames 组名集合
     * @return 组下属规则
     */
    public Map<String, List<Map<String, Object>>> getRuleInfoByName(Collection<String> groupNames) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        List<Map<String, Object>> rules = mapper.getRuleInfoByName(groupNames);
        // The map is presized to the number of requested names, but only groups with at least one
        // rule row become keys, each mapped to its full rule rows in mapper order; the groupName
        // column is cast to the key type through SQMCastUtils.
        Map<String, List<Map<String, Object>>> rulesWithGroup = new HashMap<>(groupNames.size());
        for (Map<String, Object> rule : rules) {
            List<Map<String, Object>> rulesInGroup =
                rulesWithGroup.computeIfAbsent(SQMCastUtils.castObject(rule.get("groupName")),
                    (s) -> new ArrayList<>());
            rulesInGroup.add(rule);
        }
        return rulesWithGroup;
    }

    /**
     * 启用组规则
     *
     * @param groupIds 组ID
     * @return 响应结果
     */
    public int enableGroupById(Collection<String> groupIds) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        // Selects by ID, passing null in the name position and true, while disableGroupByName
        // selects by name, passing null in the ID position and false; both share one mapper
        // statement.
        return mapper.switchGroupStatus(null, groupIds, true);
    }

    /**
     * 停用组规则
     *
     * @param groupNames 组名
     * @return 停用数量
     */
    public int disableGroupByName(Collection<String> groupNames) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        return mapper.switchGroupStatus(groupNames, null, false);
    }

    /**
     * 获取所有组名和组ID信息
     *
     * @return 组ID信息map，K为组名，V为组信息
     */
    public Map<String, WhiteListGroupPo> getAllGroupIdWithName() {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        // Sends nulls for both filters, where getGroupNameBySpecId sends the requested IDs first;
        // if two rows share a group name, the later one overwrites the earlier in the map.
        List<WhiteListGroupPo> groups = mapper.getGroupNameAndId(null, null);
        Map<String, WhiteListGroupPo> result = new HashMap<>(groups.size());
        for (WhiteListGroupPo group : groups) {
            result.put(group.getGroupName(), group);
        }

        return result;
    }

    /**
     * 获取所有组名和组ID信息
     *
     * @return 组ID信息map，K为组ID，V为组信息
     */
    public Map<String, WhiteListGroupPo> getAllGroupNameById() {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        // Same fetch as getAllGroupIdWithName, but each group is keyed by its ID, so a later row
        // with the same ID replaces an earlier one.
        List<WhiteListGroupPo> groups = mapper.getGroupNameAndId(null, null);
        Map<String, WhiteListGroupPo> result = new HashMap<>(groups.size());
        for (WhiteListGroupPo group : groups) {
            result.put(group.getGroupId(), group);
        }

        return result;
    }

    /**
     * 根据组ID获取组名
     *
     * @param groupIds 组ID
     * @return 组名信息map，K为组ID，V为对应的组名
     */
    public Map<String, String> getGroupNameBySpecId(Collection<String> groupIds) {
        // A null or empty ID collection returns an empty map without querying; requested IDs with
        // no matching group are simply absent from the result.
        if (CollectionUtils.isEmpty(groupIds)) {
            return new HashMap<>(0);
        }

        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        List<WhiteListGroupPo> groups = mapper.getGroupNameAndId(groupIds, null);
        Map<String, String> result = new HashMap<>(groups.size());
        for (WhiteListGroupPo group : groups) {
            result.put(group.getGroupId(), group.getGroupName());
        }

        return result;
    }

    /**
     * 更新白名单规则的数量
     *
     * @param groupId 待更新的组ID
     * @return 更新结果
     */
    public int updateGroupNum(String groupId) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        // Recounts a single group; updateAllGroupNum reuses the same mapper statement with a null
        // ID.
        return mapper.updateGroupRuleNum(groupId);
    }

    /**
     * 更新所有规则的规则数量
     */
    public int updateAllGroupNum() {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        return mapper.updateGroupRuleNum(null);
    }

    /**
     * 获取无实例的组
     *
     * @return 无实例的组，包含组ID以及组的主键
     */
    public List<Map<String, Object>> getUselessGroup() {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        return mapper.getUselessGroup();
    }

    /**
     * 删除无用的组实例
     *
     * @return 删除的数
     */
    public int deleteUselessIns() {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        return mapper.deleteUselessIns();
    }

    /**
     * 根据组ID获取已存在的规则信息
     *
     * @param groupId 组ID
     * @return 规则信息
     */
    public List<WhiteListRulePo> getExistRuleByGroup(String groupId) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        // The single ID is wrapped in a one-element list so the list-based mapper lookup can be
        // reused; unlike getRuleInfo, no empty-list substitution is applied to the result.
        return mapper.getRuleInfoByGroupId(Collections.singletonList(groupId));
    }

    /**
     * 根据rule的id获取所在组名和rule信息
     *
     * @param ruleIds ruleID
     * @return 组名（K）以及组内规则名（V）
     */
    public Map<String, List<String>> getGroupRuleNameById(Collection<String> ruleIds) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        // Rows are grouped by groupName into lists of ruleName values, so rows (gA,r1), (gA,r2),
        // (gB,r3) give {gA=[r1,r2], gB=[r3]}; IDs that match no rule contribute nothing.
        List<Map<String, String>> rules = mapper.getRuleGroupNameById(ruleIds);
        Map<String, List<String>> result = new HashMap<>();
        for (Map<String, String> rule : rules) {
            String groupName = rule.get("groupName");
            List<String> ruleNames = result.computeIfAbsent(groupName, (ruleInGroup) -> new ArrayList<>());
            ruleNames.add(rule.get("ruleName"));
        }

        return result;
    }

    /**
     * 根据设备ID和feature获取白名单组
     *
     * @param devId 设备ID
     * @param feature feature
     * @return 返回的白名单组
     */
    public List<WhiteListGroupInfo> getWhiteListGroupByDevId(String devId, String feature) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        return mapper.getWhiteListGroupByDevId(devId, feature);
    }

    /**
     * 获取组下的规则
     *
     * @param gorupIds 组ID列表
     * @param features 任务类型
     * @return 组下的规则
     */
    public List<Map<String, Object>> getRuleByGroup(List<String> gorupIds, List<String> features) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        return mapper.getRuleByGroup(gorupIds, features);
    }

    /**
     * 根据条件获取对应信息
     *
     * @param groupId 组ID
     * @return 白名单组的规则列表
     */
    public List<WhiteListRulePo> getWhiteListRulePosByGroupId(String groupId) {
        // The filter holds only the group ID, and routing through getRuleInfo means the result is
        // never null even when no rule matches.
        QueryCond<WhiteListRuleInfo> cond = new QueryCond<>();
        WhiteListRuleInfo filter = new WhiteListRuleInfo();
        filter.setGroupId(groupId);
        cond.setFilter(filter);
        return getRuleInfo(cond);
    }

    /**
     * 根据条件获取对应信息
     *
     * @param groupId 组ID
     * @param name feature名称
     * @return 白名单组的信息
     */
    public Optional<WhiteListGroupPo> getWhiteListGroupPosByGroupId(String groupId, String name) {
        WhiteListGroupInfo groupFilter = new WhiteListGroupInfo();
        groupFilter.setGroupId(groupId);
        groupFilter.setStatus(-1);
        // FeatureEnum.valueOf throws IllegalArgumentException for a name that is not one of its
        // constants and NullPointerException for a null name, before any query runs.
        groupFilter.setFeature(WhiteListGroupInfo.FeatureEnum.valueOf(name));
        QueryCond<WhiteListGroupInfo> groupCond = new QueryCond<>();
        groupCond.setFilter(groupFilter);
        List<WhiteListGroupPo> groupInfo = getGroupInfo(groupCond);
        // Only the first matching group is kept when several match, and ofNullable also covers a
        // null element in the list.
        return groupInfo.isEmpty() ? Optional.empty() : Optional.ofNullable(groupInfo.get(0));
    }
}
