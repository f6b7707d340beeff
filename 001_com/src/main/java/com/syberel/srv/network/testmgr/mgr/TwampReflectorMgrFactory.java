/*
 * Selects the reflector manager for a target device type from an injected map. Types with no entry
 * get a built-in manager that deploys nothing and always reports success.
 */
package com.syberel.srv.network.testmgr.mgr;

import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.test.TwampTest;
import com.huawei.sqm.network.test.TwampTestReflector;
import com.huawei.sqm.platform.deploy.EnumDeployType;
import com.huawei.sqm.platform.deploy.OperResultHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * twampReflectors配置工厂
 */
public class TwampReflectorMgrFactory {

    /**
     * Concurrent map; the setter merges entries into it, overwriting existing keys and never
     * clearing the map.
     */
    private final Map<EnumTargetDeviceType, TwampReflectorMgr> twampReflectorMgrs = new ConcurrentHashMap<>();

    private final DefaultTwampReflectorMgr defaultTwampReflectorMgr = new DefaultTwampReflectorMgr();

    public void setTwampReflectorMgrs(Map<EnumTargetDeviceType, TwampReflectorMgr> twampReflectorMgrs) {
        this.twampReflectorMgrs.putAll(twampReflectorMgrs);
    }

    /**
     * 获取twamp配置类
     *
     * @return {@link TwampReflectorMgr}
     */
    public TwampReflectorMgr get(EnumTargetDeviceType type) {
        TwampReflectorMgr twampReflectorMgr = twampReflectorMgrs.get(type);
        if (twampReflectorMgr != null) {
            return twampReflectorMgr;
        }

        return defaultTwampReflectorMgr;
    }

    /**
     * Both variants skip any deployment and pass a successful result straight to the handler.
     */
    private static final class DefaultTwampReflectorMgr implements TwampReflectorMgr {

        @Override
        public void deployReflector(TwampTest test, EnumDeployType deployType, OperResultHandler handler) {
            handler.handle(new OperationResult(true, ""));
        }

        @Override
        public void deployReflector(TwampTestReflector reflector, EnumDeployType deployType, OperResultHandler handler) {
            handler.handle(new OperationResult(true, ""));
        }
    }
}
