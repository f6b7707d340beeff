/*
 * Keeps a registry from test type to its TestMgr, filled through setMap and read one type at a
 * time with get or whole as a copy from getTestMgrs.
 */
package com.syberel.srv.network.testmgr.factory;

import com.huawei.sqm.common.EnumTestType;
import com.syberel.srv.network.testmgr.mgr.TestMgr;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * test mgr factory
 *
 */
public class TestMgrFactory {
    /**
     * A ConcurrentHashMap, so reads can run while setMap adds entries; it rejects null keys and
     * values.
     */
    private final Map<EnumTestType, TestMgr> map = new ConcurrentHashMap<>();

    /**
     * 注入map
     *
     * @param map
     */
    public void setMap(Map<EnumTestType, TestMgr> map) {
        // Merges into what is already held instead of replacing it; a repeated type keeps the last
        // manager given.
        this.map.putAll(map);
    }

    /**
     * 获取实现类
     *
     * @param testType
     * @return
     */
    public TestMgr get(EnumTestType testType) {
        // Returns null when no manager is registered for the type.
        return map.get(testType);
    }

    /**
     * 返回map详情
     *
     * @return
     */
    public Map<EnumTestType, TestMgr> getTestMgrs() {
        // Hands back a separate HashMap, so callers changing it leave the registry untouched.
        Map<EnumTestType, TestMgr> temp = new HashMap<>();
        temp.putAll(map);
        return temp;
    }
}
