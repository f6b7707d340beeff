package com.syberel.ifit.config.dao.mapper;

import com.syberel.ifit.config.dto.QueryCond;
import com.syberel.ifit.config.po.GroupInsPo;
import com.syberel.ifit.config.po.WhiteListGroupPo;
import com.syberel.ifit.config.po.WhiteListImportTaskConfigItemPo;
import com.syberel.ifit.config.po.WhiteListImportTaskPo;
import com.syberel.ifit.config.po.WhiteListRulePo;
import com.syberel.sqmipranservice.model.WhiteListGroupInfo;
import com.syberel.sqmipranservice.model.WhiteListRuleInfo;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.MapKey;
import org.apache.ibatis.annotations.Param;

public interface PtnIfitWhiteListMapper {
    /**
     * 根据条件获取数据
     *
     * @param groupCond groupCond
     * @param isExact   isExact
     * @return List<WhiteListGroupPo>
     */
    List<WhiteListGroupPo> getGroupInfo(@Param("cond") QueryCond<WhiteListGroupInfo> groupCond,
        @Param("isExact") boolean isExact);

    /**
     * 根据条件获取数据的个数
     *
     * @param groupCond groupCond
     * @param isExact   isExact
     * @return int
     */
    int countGroup(@Param("cond") QueryCond<WhiteListGroupInfo> groupCond,
        @Param("isExact") boolean isExact);

    /**
     * 添加白名单组
     *
     * @param groups groups
     * @return int
     */
    int addGroup(List<WhiteListGroupPo> groups);

    /**
     * 删除白名单组
     *
     * @param ids ids
     * @return int
     */
    int deleteGroup(Collection<String> ids);

    /**
     * 按照条件查询
     *
     * @param cond    cond
     * @param isExact isExact
     * @return List<WhiteListRulePo>
     */
    List<WhiteListRulePo> getRuleInfo(@Param("cond") QueryCond<WhiteListRuleInfo> cond,
        @Param("isExact") boolean isExact);

    /**
     * countRule
     *
     * @param cond    cond
     * @param isExact isExact
     * @return int
     */
    int countRule(@Param("cond") QueryCond<WhiteListRuleInfo> cond,
        @Param("isExact") boolean isExact);

    /**
     * addRule
     *
     * @param ruleList ruleList
     * @return int
     */
    int addRule(List<WhiteListRulePo> ruleList);

    /**
     * 删除规则
     *
     * @param rules rules
     * @return int
     */
    int deleteRule(List<WhiteListRulePo> rules);

    /**
     * 在设备中查询该设备所关联的组
     *
     * @param ids ids
     * @return List<Map < String, String>>
     */
    List<Map<String, String>> getGroupsInNode(Collection<String> ids);

    /**
     * 根据组名查询组下的规则
     *
     * @param names names
     * @return List<Map < String, Object>>
     */
    List<Map<String, Object>> getRuleInfoByName(Collection<String> names);

    /**
     * 根据组名列表，统计组数
     *
     * @param groupNames groupNames
     * @return int
     */
    int countGroupByName(Collection<String> groupNames);

    /**
     * 删除组下的规则
     *
     * @param groupIds groupIds
     * @return int
     */
    int deleteRuleInGroup(Collection<String> groupIds);

    /**
     * 更新组的描述
     *
     * @param groupInfo groupInfo
     * @return int
     */
    int updateGroupDesc(@Param("groupInfo") WhiteListGroupInfo groupInfo);

    /**
     * 启用或禁用组
     *
     * @param groupNames groupNames
     * @param groupIds   groupIds
     * @param isEnable   isEnable
     * @return int
     */
    int switchGroupStatus(@Param("names") Collection<String> groupNames,
        @Param("ids") Collection<String> groupIds, @Param("isEnable") boolean isEnable);

    /**
     * 添加白名单实例
     *
     * @param instanceList instanceList
     * @return int
     */
    int addGroupInstance(List<GroupInsPo> instanceList);

    /**
     * 根据ID、名称查询组名、描述、状态
     *
     * @param ids   ids
     * @param names names
     * @return List<WhiteListGroupPo>
     */
    List<WhiteListGroupPo> getGroupNameAndId(@Param("groupIds") Collection<String> ids,
        @Param("groupNames") Collection<String> names);

    /**
     * 更新组下的规则数
     *
     * @param groupId groupId
     * @return int
     */
    int updateGroupRuleNum(@Param("groupId") String groupId);

    /**
     * 查询无效实例
     *
     * @return List<Map < String, Object>>
     */
    List<Map<String, Object>> getUselessGroup();

    /**
     * 删除无效实例
     *
     * @return int
     */
    int deleteUselessIns();

    /**
     * 根据接口id查询实例关联的白名单组的信息
     *
     * @param devIdColl devIdColl
     * @return Map<String, Map < String, String>>
     */
    @MapKey("ifcId")
    Map<String, Map<String, String>> getInsInfoByIfcId(
        @Param("ifcIds") Collection<String> devIdColl);

    /**
     * 查询所有启用的组
     *
     * @return List<WhiteListGroupPo>
     */
    List<WhiteListGroupPo> getActiveGroup();

    /**
     * 删除组下的实例
     *
     * @param groupIds groupIds
     * @return int
     */
    int deleteInsInGroup(Collection<String> groupIds);

    /**
     * 根据组ID，查询组下的规则
     *
     * @param groupIds 组id列表
     * @return 规则列表
     */
    List<WhiteListRulePo> getRuleInfoByGroupId(@Param("groupIds") Collection<String> groupIds);

    /**
     * 根据规则ID，查询关联的组名称
     *
     * @param ruleIds 规则id列表
     * @return List<Map < String, String>>
     */
    List<Map<String, String>> getRuleGroupNameById(@Param("ruleIds") Collection<String> ruleIds);

    /**
     * 查询设备所关联的组
     *
     * @param devId   devId
     * @param feature feature
     * @return List<WhiteListGroupInfo>
     */
    List<WhiteListGroupInfo> getWhiteListGroupByDevId(@Param("devId") String devId,
        @Param("feature") String feature);

    /**
     * 保存白名单导入任务
     *
     * @param task 导入任务
     */
    void saveImportTask(@Param("importTask") WhiteListImportTaskPo task);

    /**
     * 保存白名单导入任务详情
     *
     * @param detailList list
     */
    void saveImportTaskDetail(
        @Param("importTaskDetails") Collection<WhiteListImportTaskConfigItemPo> detailList);

    /**
     * 通过组id查询组关联的规则
     *
     * @param ids      组id列表
     * @param features 特性列表
     * @return List<Map < String, Object>>
     */
    List<Map<String, Object>> getRuleByGroup(@Param("groupIds") List<String> ids,
        @Param("features") List<String> features);

    /**
     * 获取批量导入记录
     *
     * @param offset offset
     * @param limit  limit
     * @param taskId 白名单导入任务id
     * @return List<WhiteListImportTaskConfigItemPo>
     */
    List<WhiteListImportTaskConfigItemPo> getBatchImportTaskInfo(@Param("index") int offset,
        @Param("size") int limit, @Param("taskId") String taskId);

    /**
     * 获取条目数量
     *
     * @param taskId taskId
     * @return int
     */
    int getConfigItemCount(@Param("taskId") String taskId);
}
