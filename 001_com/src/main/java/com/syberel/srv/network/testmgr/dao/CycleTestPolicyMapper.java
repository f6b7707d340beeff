package com.syberel.srv.network.testmgr.dao;

import com.huawei.sqm.common.Page;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 循环测试策略Mapper
 */
public interface CycleTestPolicyMapper {

    /**
     * 查询测试对象详细策略数据（翻页）
     *
     * @param page page
     * @return List<Map>
     */
    List<Map<String, Object>> select(Page page);

    /**
     * 查询测试对象数量
     *
     * @param page page
     * @return int
     */
    int count(Page page);

    /**
     * 查询未绑定策略的测试的ID
     *
     * @param testType 业务类型
     * @param ids      ID列表
     * @return 未绑定的ID列表
     */
    List<Long> findTestId(@Param("testType") String testType, @Param("ids") Long[] ids);

    /**
     * 查询循环任务、任务ID、策略信息、客户端信息
     *
     * @param testTable 测试表
     * @param testType  测试类型
     * @return List<Map < String, Object>>
     */
    List<Map<String, Object>> getCyclePolicyAndGroup(@Param("testTable") String testTable,
                                                     @Param("testType") String testType);
}
