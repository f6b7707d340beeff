package com.syberel.srv.network.testmgr.dao;

import com.huawei.sqm.common.Page;
import com.huawei.sqm.common.Test;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

@SuppressWarnings("unchecked")
public interface TestMapper {

    /**
     * 查询
     *
     * @param page 分页参数
     * @return 结果集合
     */
    List<Map> select(Page page);

    /**
     * 计数
     *
     * @param page 分页参数
     * @return 计数
     */
    int count(Page page);

    /**
     * 更新测试状态和切换时间
     *
     * @param tableName        表名
     * @param testStatus       状态
     * @param ids              任务id列表
     * @param statusSwitchTime 状态切换时间
     */
    void updateTestStatusAndTime(@Param("tableName") String tableName, @Param("testStatus") int testStatus,
                                 @Param("ids") List<Long> ids, @Param("statusSwitchTime") long statusSwitchTime);

    /**
     * 更新测试状态及测试状态描述
     *
     * @param tableName  表名
     * @param parameters 参数
     * @param newStatus  状态
     */
    void updateTestStatusAndDetail(@Param("tableName") String tableName, @Param("test") Test parameters,
                                   @Param("testStatus") int newStatus);

    /**
     * 按旧状态更新测试状态
     *
     * @param tableName 表名
     * @param newStatus 新状态
     * @param oldStatus 旧状态
     * @param test      测试
     */
    void updateTestStatusWithOldStatus(@Param("tableName") String tableName, @Param("newStatus") int newStatus,
                                       @Param("oldStatus") int oldStatus, @Param("test") Test test);

    /**
     * 设置twamp测试状态
     *
     * @param ids    ids
     * @param status 状态
     */
    void setTwampStatus(@Param("idList") List<Long> ids, @Param("status") int status);

    /**
     * 更新模板
     *
     * @param tableName           测试业务对应表
     * @param thresholdTemplateId 模板id
     * @param ids                 任务id集合
     */
    void updateThresholdTemplate(@Param("tableName") String tableName,
                                 @Param("thresholdTemplateId") String thresholdTemplateId,
                                 @Param("ids") List<Long> ids);

    /**
     * 设置任务名称
     *
     * @param tableName
     * @param nickname  任务名称
     * @param ids       任务id集合
     */
    void updateNickname(@Param("tableName") String tableName, @Param("nickname") String nickname,
                        @Param("ids") List<Long> ids);

    /**
     * Unlike the other id lookups, this one takes two caller-supplied table names: the test table
     * and an extension table. It returns the matching test ids.
     */
    List<Long> getOndemandTestId(@Param("testTable") String testTable, @Param("extTable") String extTable);

    /**
     * 获取所有测试任务ID
     *
     * @param testTable 测试业务对应表
     * @return 测试任务ID列表
     */
    List<Long> getAllTestId(@Param("testTable") String testTable);

    /**
     * 获取所有连续测试的ID列表
     *
     * @param testTable 测试业务对应表
     * @return List<Long>
     */
    List<Long> getContinualTestId(@Param("testTable") String testTable);

    /**
     * 获取所有IEM测试任务ID
     *
     * @param testTable 测试业务对应表
     * @return List<Long>
     */
    List<Long> getIEMTestId(@Param("testTable") String testTable);

    /**
     * 查询循环任务ID
     *
     * @param testTable 测试业务对应表
     * @param policyId  all/普通周期/方案中某方案ID
     * @param type      单个/普通周期/方案 type取值：0/1/2
     * @return 循环任务ID列表
     */
    List<Long> getCycleTestId(@Param("testTable") String testTable, @Param("cycTpId") long policyId,
                              @Param("cycTpGroup") int type);

    /**
     * 按频率查询任务的数量
     *
     * @param testTable 测试业务对应表
     * @param period    频率
     * @return 任务数量
     */
    int getTestCountByPeriod(@Param("testTable") String testTable, @Param("frequency") String period);

    /**
     * @param testTable
     * @return
     */
    List<String> getNickNames(@Param("testTable") String testTable);

    /**
     * @param testTable
     * @return
     */
    List<Map<String, Object>> getThresholdTemplateId(@Param("testTable") String testTable,
                                                     @Param("limit") int limit, @Param("offset") int offset);

    /**
     * 查询应用了阈值的任务id
     *
     * @param testTable
     * @return
     */
    List<Map<String, Object>> queryAppliedThresholdsByIds(@Param("testTable") String testTable, @Param("ids") List<Long> ids);

    /**
     * 获取正在运行中的任务id
     *
     * @param testTable
     * @return
     */
    List<Long> getRunningTestId(@Param("testTable") String testTable);

    /**
     * 获取已经停止的任务id
     *
     * @param testTable
     * @return
     */
    List<Long> getStopedTestId(@Param("testTable") String testTable);

    /**
     * @param testTable
     * @param testExtMap
     * @param ids
     */
    void updateExt(@Param("testTable") String testTable, @Param("testExtMap") Map<String, Object> testExtMap,
                   @Param("ids") List<Long> ids);

    /**
     * 按地市出口Ip查询任务
     *
     * @param testTable  测试表名
     * @param cityNodeIp 地市出口Ip
     * @return
     */
    List<Map<String, Object>> getCityNodeTestId(@Param("testTable") String testTable,
                                                @Param("cityNodeIp") String cityNodeIp);

    /**
     * 按源设备统计指定状态的测试数量
     */
    List<Map<String, Object>> countBySrcDeviceId(@Param("testTable") String testTable,
                                                 @Param("srcDeviceType") int srcDeviceType,
                                                 @Param("testStatus") List<Integer> testStatus);


    /**
     * 更新循环测试的停止时间
     */
    void setStopTimeWhenCycle(@Param("timeInfo") Long timeInfo, @Param("ids") List<Long> ids);
}
