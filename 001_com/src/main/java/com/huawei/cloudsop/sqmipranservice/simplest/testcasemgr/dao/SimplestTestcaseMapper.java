package com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.dao;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

public interface SimplestTestcaseMapper {
    /**
     * 根据simplest evc id查询twamp或y1731用例信息
     * @param tableName 数据表名
     * @param simplestTestcaseIds simplest evc id
     * @return List<Map<String,String>> twamp或y1731用例信息
     */
    List<Map<String, String>> getTestcasesBySimpleTestcaseIds(@Param("tableName") String tableName,
                                                                                @Param("simplestTestcaseIds") Set<String> simplestTestcaseIds);

    /**
     * 根据simplest evc id查询ifit用例信息
     * @param tableName 数据表名
     * @param simplestTestcaseIds simplest evc id
     * @return List<Map<String,String>> ifit用例信息
     */
    List<Map<String, String>> getIfitTestcasesBySimpleTestcaseIds(@Param("tableName") String tableName,
                                                                                    @Param("simplestTestcaseIds") Set<String> simplestTestcaseIds);

    /**
     * 根据simplest evc id查询nodeb ifit用例信息
     * @param tableName 数据表名
     * @param simplestTestcaseIds simplest evc id
     * @return List<Map<String,String>> nodeb ifit用例信息
     */
    List<Map<String, String>> getNodebIfitTestcasesByTestIds(@Param("tableName") String tableName,
                                                                                @Param("simplestTestcaseIds") Set<String> simplestTestcaseIds);
}
