package com.syberel.srv.network.testmgr.inf;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.model.VpnTest;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.syberel.cbb.alarm.threshold.IndicatorThreshold;

import java.util.List;
import java.util.Map;

/**
 * 管理测试的接口定义
 *
 */
public interface ITestMgrService {

    /**
     * 前端创建测试：<br/>
     * 该方法无法对指定的测试对象单独写特殊的校验与默认值逻辑
     *
     * @param type test type
     * @param testVo 请求
     * @return OperationResult 保存的操作结果
     */
    OperationResult save(EnumTestType type, TestVo testVo);

    /**
     * 根据测试类型 实体类全路径名+测试对象名 来确定实现类<br/>
     * 可以对指定的测试对象进行特殊逻辑处理如：校验,默认值等
     *
     * @param type Test type
     * @param testName test对象名
     * @param testVo 请求
     * @return 创建结果
     */
    OperationResult saveTest(EnumTestType type, String testName, TestVo testVo);

    /**
     * 通过分页数据查询列表数据
     *
     * @param type 测试类型对象
     * @param page 分页
     * @return 查询的分页数据
     */
    Page getList(EnumTestType type, Page page);

    /**
     * 获取twamp列表
     *
     * @param type testType
     * @param page  page
     * @return result
     */
    Map<String, String> getTwampList(EnumTestType type, Page page);

    /**
     * 获取VPN下的所有VPN
     *
     * @param page 分页查询
     * @return VpnTest
     */
    VpnTest getVpnList(Page page);

    /**
     * 批量删除
     *
     * @param testType testType
     * @param testIds  id集合
     * @param force 是否强制
     * @return 删除数据
     */
    List<? extends Test> batchDeleteTest(EnumTestType testType, List<Long> testIds, boolean force);

    /**
     * 根据testIds查询列表
     *
     * @param testType testType
     * @param testIds testIds
     * @return 测试对象列表
     */
    List<? extends Test> getTestList(EnumTestType testType, List<Long> testIds);

    /**
     * 批量查询测试对象
     *
     * @param userName 用户名
     * @param testType testType
     * @param testIds testIds
     * @return 测试对象列表
     */
    List<? extends Test> getTestList(EnumTestType testType, String userName, List<Long> testIds);

    /**
     * 批量启动
     *
     * @param testType type
     * @param testIds  id集合
     * @return 操作结果
     */
    OperationResult batchStartTest(EnumTestType testType, List<Long> testIds);

    /**
     * 批量启动
     * @param testType 测试类型
     * @param testIds  测试id列表
     * @param force force
     * @return res
     */
    OperationResult batchStartTest(EnumTestType testType, List<Long> testIds, boolean force);

    /**
     * 批量停止
     *
     * @param testType TestType
     * @param testIds id集合
     * @return 操作结果
     */
    OperationResult batchStopTest(EnumTestType testType, List<Long> testIds);

    /**
     * 批量停止
     * @param testType TestType
     * @param testIds id集合
     * @param force force
     * @return 操作结果
     */
    OperationResult batchStopTest(EnumTestType testType, List<Long> testIds, boolean force);

    /**
     * 根据id获取test对象<br/>
     * <p>
     * 返回的对象主要用于修改界面的查询原有数据
     * </p>
     *
     * @param testType TestType
     * @param testId id
     * @return 返回结果
     */
    Test getTest(EnumTestType testType, long testId);

    /**
     * 前端修改测试：<br/>
     * 该方法无法对指定的测试对象单独写特殊的校验与默认值逻辑
     *
     * @param type type
     * @param testVo testVo
     */
    void updateTest(EnumTestType type, TestVo testVo);

    /**
     * 批量修改
     *
     * @param testType TestType
     * @param params   参数
     * @param testIds  ids
     */
    void batchUpdateTest(EnumTestType testType, Map<String, String> params, Long[] testIds);

    /**
     * 批量删除条件过滤的测试对象
     *
     * @param context  请求上下文
     * @param testType TestType
     * @param params   参数
     * @return 删除失败的测试对象
     */
    List<? extends Test> batchDeleteQualifiedTest(HttpContext context, EnumTestType testType, Map<String, String> params);

    /**
     * 批量修改阈值设置
     *
     * @param testType     TestType
     * @param testIds      id集合
     * @param templateName 阈值名称
     */
    void updateTestThresholdTemplate(EnumTestType testType, List<Long> testIds, String templateName);

    /**
     * 批量修改测试昵称
     *
     * @param testType TestType
     * @param testIds      id集合
     * @param nickname 测试昵称
     */
    void updateTestNickname(EnumTestType testType, List<Long> testIds, String nickname);

    /**
     * 各种探针上线通知处理
     *
     * @param probeUuid  探针UUID
     * @param probeClass 探针类型
     */
    void probeOnLine(String probeUuid, EnumProbeClass probeClass);

    /**
     * 根据周期性丢包拆分事务的tests创建随机点播测试
     *
     * @param periodicTestId 周期性丢包测试对象的id
     * @param testType  测试类型
     * @param srcDeviceUuid 源测试对象uuid
     * @return 随机点播id
     */
    String createOndemandFromPeriodicTest(long periodicTestId, EnumTestType testType, String srcDeviceUuid);

    /**
     * 删除随机点播流程
     * @param testType             testType
     * @param internalRandomTestId 随机点播ids
     */
    void deleteRTPTests(EnumTestType testType, List<Long> internalRandomTestId);

    /**
     * 删除该周期性对象的随机点播中在正常启动状态的测试对象<br/>
     * <ul>
     * <li>找到对应的周期性对象</li>
     * <li>在启动列表中找到对应的随机点播对象,然后修改状态</li>
     * <li>向设备下发删除配置</li>
     * <li>从开启自动删除的取消</li>
     * <li>向设备删除对应的配置</li>
     * </ul>
     *
     * @param deviceUuid 源设备
     * @param testType 测试类型
     */
    void deleteRTPTest(long deviceUuid, EnumTestType testType);

    /**
     * 老化时间到点调用的方法
     *
     * @param valueList testIds
     * @param testType TestType
     */
    void alive(List<Long> valueList, EnumTestType testType);

    /**
     * 获取测试对象相关信息
     *
     * @param testId 测试id
     * @param type 测试类型
     * @return 返回相关信息（测试节点名称，测试节点id）
     */
    Map<String, Object> getTestInfo(long testId, EnumTestType type);

    /**
     * 批量删除周期性测试
     *
     * @param testType 测试类型
     * @param testIds  id集合
     * @return 删除数据
     */
    List<? extends Test> batchDeleteCycleTest(EnumTestType testType, List<Long> testIds);

    /**
     * 根据条件查询周期性测试的sdl标志位
     *
     * @param deviceId 设备id
     * @return result 结果
     */
    Map<Long, Boolean> getClientSDLFlags(long deviceId);


    /**
     * 查询当前用户真实拥有权限的TestId
     * @param testType 查询的测试类型
     * @param context 请求连接
     * @return ids
     */
    Long[] getTestIds(EnumTestType testType, HttpContext context);

    /**
     * 根据类型激活所有测试对象
     * @param type 类型
     * @return 操作结果
     */
    OperationResult startAll(EnumTestType type);

    /**
     * 根据类型去激活所有测试对象
     * @param type 类型
     * @return 操作结果
     */
    OperationResult stopAll(EnumTestType type);

    /**
     * 根据类型查询测试对象昵称列表
     * @param type 类型
     * @return 测试对象昵称列表
     */
    List<String> getNickNames(EnumTestType type);

    /**
     * 根据阈值关联数据库ID获取测试对象列表
     *
     * @param type 测试类型
     * @return 返回Map<阈值名称, List<测试ID>>
     */
    Map<String, List<Long>> getThresholdTestsMap(EnumTestType type);

    /**
     * 通过testId获取阈值信息
     *
     * @param type 测试对象类型
     * @param uuid  测试对象uuid
     * @return 阈值数据
     */
    IndicatorThreshold[] getThresholdByTestId(EnumTestType type, String uuid);

    /**
     * 通过分页数据拼装列表数据
     *
     * @param testType 测试类型对象
     * @param page 分页
     * @return 查询的分页数据
     */
    Page getInvList(EnumTestType testType, Page page);

    /**
     * 按源类型分组统计数量
     *
     * @param testType 探针类型
     * @return 各源类型的数量
     */
    Map<String, Integer> getCountGroupBySourceType(EnumProbeClass testType);

    /**
     * 查询Telemetry实例数量
     *
     * @return Telemetry实例数量
     */
    long getTelemetryInstanceCount();

    /**
     * 批量查询对象最新应用阈值模板
     *
     * @param testType 测试类型
     * @param testIdList 测试对象Id列表
     * @return 最新应用阈值模板
     */
    Map<String, List<Long>> batchQueryAppliedThresholds(EnumTestType testType, List<Long> testIdList);
}
