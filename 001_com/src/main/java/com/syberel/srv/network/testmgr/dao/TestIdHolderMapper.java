package com.syberel.srv.network.testmgr.dao;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * getTestId returns a list, not a single id. setAutoIncrement binds its Java parameter id as
 * testId, the same name insert uses.
 */
@SuppressWarnings("unchecked")
public interface TestIdHolderMapper {

    /**
     * 获取下一个测试id
     *
     * @param testType 测试类型
     * @return 下一个测试id
     */
    List<Long> getTestId(@Param("testType") String testType);

    /**
     * 插入id
     *
     * @param testType 测试类型
     * @param testId   测试id
     */
    void insert(@Param("testType") String testType, @Param("testId") long testId);

    /**
     * 设置自增id
     *
     * @param testType 测试类型
     * @param id       测试id的设置值
     */
    void setAutoIncrement(@Param("testType") String testType, @Param("testId") long id);
}
