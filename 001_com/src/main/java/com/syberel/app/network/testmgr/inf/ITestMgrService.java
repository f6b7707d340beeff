package com.syberel.app.network.testmgr.inf;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.model.VpnTest;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.network.vo.TestVo;
import com.utraffic.cbb.pubbean.threshold.ThresholdTemplate;

import java.util.List;
import java.util.Map;

/**
* <p/>
* 测试管理服务
*
*/
public interface ITestMgrService {
    /**
     * 创建测试
     *
     * @param testType 测试类型
     * @param testVo 测试实体对象
     * @param httpContext HttpContext
     * @return operation result
     */
    OperationResult saveTest(EnumTestType testType, TestVo testVo, HttpContext httpContext);

    /**
     * 获取查询测试的结果的列表
     *
     * @param testType 测试类型
     * @param httpContext HttpContext
     * @return 查询结果
     */
    String getList(EnumTestType testType, HttpContext httpContext);

    /**
     * 查询TWAMP的下拉结果据信息
     *
     * @param testType 测试类型
     * @param httpContext HttpContext
     * @return 查询结果
     */
    Map<String, String> getTwampList(EnumTestType testType, HttpContext httpContext);

    /**
     * 查询L3VPN的下拉结果据信息
     *
     * @param httpContext HttpContext
     * @param pageIndex 页面数
     * @param pageSize 页面数据量
     * @return 查询结果
     */
    VpnTest getVpnList(HttpContext httpContext, int pageIndex, int pageSize);

    /**
     * 删除测试
     *
     * @param testType 测试类型
     * @param ids 数据ID
     * @param httpContext HttpContext
     * @param iemKey 操作iem客户名称
     */
    void batchDeleteTest(EnumTestType testType, Long[] ids, HttpContext httpContext, String iemKey);

    /**
     * 下发testIds到下游网元
     *
     * @param testIds    实例id列表
     * @param httpContext    HttpContext
     */
    void deploy(Long[] testIds, HttpContext httpContext);

    /**
     * 修改测试参数
     *
     * @param testType 测试类型
     * @param testVo 测试实体类
     * @param httpContext HttpContext
     */
    void updateTest(EnumTestType testType, TestVo testVo, HttpContext httpContext);

    /**
     * 批量修改测试参数
     *
     * @param testType 测试类型
     * @param ids 测试id
     * @param testVo 测试实体
     * @param httpContext HttpContext
     */
    void batchUpdateTest(EnumTestType testType, Long[] ids, TestVo testVo, HttpContext httpContext);

    /**
     * 批量更新/去修改门限模板id
     *
     * @param testType 测试类型
     * @param ids 测试ids
     * @param testThresholdTempId 测试门限模板Id
     * @param httpContext HttpContext
     */
    void updateTestThresholdTemplate(EnumTestType testType, Long[] ids, String testThresholdTempId,
                              HttpContext httpContext);

    /**
     * 批量更新测试别名
     *
     * @param testType 测试类型
     * @param ids 测试ids
     * @param taskId 任务id
     * @param httpContext HttpContext
     */
    void updateTestNickname(EnumTestType testType, Long[] ids, String taskId,
                              HttpContext httpContext);

    /**
     * 更改测试状态 启动
     *
     * @param testType 测试类型
     * @param ids 测试ids
     * @param httpContext HttpContext
     * @return 批量启动测试任务的字符串
     */
    String batchStartTest(EnumTestType testType, Long[] ids, HttpContext httpContext);

    /**
     * 更改测试状态 停止
     *
     * @param testType 测试类型
     * @param ids 测试ids
     * @param httpContext HttpContext
     * @return 批量停止测试任务的字符串
     */
    String batchStopTest(EnumTestType testType, Long[] ids, HttpContext httpContext);

    /**
     * 获取测试详情
     *
     * @param testType 测试类型
     * @param id 测试id
     * @param httpContext HttpContext
     * @return 返回获取测试详情
     */
    String getTest(EnumTestType testType, final long id, HttpContext httpContext);

    /**
     * 根据周期性测试创建实例
     *
     * @param id 测试id
     * @param testType 测试类型
     * @param httpContext HttpContext
     * @return 根据周期性测试创建实例信息
     */
    String createOndemandFromPeriodicTest(long id, EnumTestType testType, HttpContext httpContext);

    /**
     * 测试启动全部
     *
     * @param testType 测试类型
     * @param httpContext HttpContext
     * @return 启动测试的数据信息
     */
    String startAll(EnumTestType testType, HttpContext httpContext);

    /**
     * 测试停止全部
     *
     * @param testType 测试类型
     * @param httpContext HttpContext
     * @return 停止测试的数据信息
     */
    String stopAll(EnumTestType testType, HttpContext httpContext);

    /**
     * 获取门限列表
     *
     * @param testType 测试类型
     * @param httpContext HttpContext
     * @return 门限模板列表
     */
    List<ThresholdTemplate> getThroholdTemplates(EnumTestType testType, HttpContext httpContext);

    /**
     * 获取测试列表中所有的IP
     *
     * @param testType 测试类型
     * @param httpContext HttpContext
     * @return 返回IP地址列表字符串
     */
    String getInvList(EnumTestType testType, HttpContext httpContext);

    /**
     * 批量删除测试
     *
     * @param testType 测试类型
     * @param httpContext HttpContext
     */
    void batchDeleteQualifiedTest(EnumTestType testType, HttpContext httpContext);
}
