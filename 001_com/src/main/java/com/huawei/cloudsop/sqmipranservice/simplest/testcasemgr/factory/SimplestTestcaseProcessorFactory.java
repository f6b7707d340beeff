/*
 * Keeps two lookups keyed by testcase type, one to the processor that handles that type and one to
 * its data table name; the setters fill them and get and getTableName read them.
 */
package com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.factory;

import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.SimplestTestcaseProcessor;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.model.TestcaseTypeEnum;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class SimplestTestcaseProcessorFactory {

    /**
     * The setters merge into these maps with putAll, so a repeated type replaces the earlier
     * entry, and ConcurrentHashMap rejects null keys or values.
     */
    private final Map<TestcaseTypeEnum, SimplestTestcaseProcessor> map = new ConcurrentHashMap<>(4);

    private final Map<TestcaseTypeEnum, String> tableNameMap = new ConcurrentHashMap<>(4);

    public void setMap(Map<TestcaseTypeEnum, SimplestTestcaseProcessor> map) {
        this.map.putAll(map);
    }

    /**
     * 用例类型获取用例实现
     * @param testcaseType 用例类型
     * @return 用例实现
     */
    public SimplestTestcaseProcessor get(TestcaseTypeEnum testcaseType) {
        // Returns null for a type that was never registered.
        return this.map.get(testcaseType);
    }

    /**
     * 用例类型数据表映射
     */
    public void setTableNameMap(Map<TestcaseTypeEnum, String> tableNameMap) {
        this.tableNameMap.putAll(tableNameMap);
    }

    /**
     * 用例类型获取数据表名称
     * @param testcaseType 用例类型
     */
    public String getTableName(TestcaseTypeEnum testcaseType) {
        return this.tableNameMap.get(testcaseType);
    }
}
