/*
 * Registry from resource type to assembler, backed by a concurrent map so registration and lookup
 * can run from several threads.
 */
package com.syberel.srv.network.monitor.assembler.factory;

import com.huawei.sqm.platform.inv.EnumResType;
import com.syberel.srv.network.monitor.assembler.mgr.ResInfoAssembler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResAssemblerFactory {

    private final Map<EnumResType, ResInfoAssembler> map = new ConcurrentHashMap<>();

    /**
     * Merges rather than replaces: repeated calls accumulate, a later assembler for the same type
     * overwrites the earlier one, and null keys or values throw.
     */
    public void setMap(Map<EnumResType, ResInfoAssembler> map) {
        this.map.putAll(map);
    }

    public ResInfoAssembler get(EnumResType testType) {
        return this.map.get(testType);
    }

    public Map<EnumResType, ResInfoAssembler> getResInfoAssemblers() {
        Map<EnumResType, ResInfoAssembler> temp = new HashMap<>();
        // Returns a plain copy, so callers' edits never reach the registry.
        temp.putAll(this.map);
        return temp;
    }


}
