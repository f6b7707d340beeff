package com.syberel.srv.network.testmgr.mgr;

import com.huawei.sqm.network.test.TwampTest;
import com.huawei.sqm.network.test.TwampTestReflector;
import com.huawei.sqm.platform.deploy.EnumDeployType;
import com.huawei.sqm.platform.deploy.OperResultHandler;

/**
 * Deploys TWAMP reflector configuration, either derived from a test or for a given reflector. The
 * outcome is reported through the handler.
 */
public interface TwampReflectorMgr {
    /**
     * 参数下发，根据测试下发反射方配置
     * @param test 测试
     * @param type 下发类型
     * @param resultHandler 响应的处理回调
     */
    void deployReflector(TwampTest test, EnumDeployType type, OperResultHandler resultHandler);

    /**
     * 参数下发，直接针对反射方
     * @param reflector 反射方
     * @param type 下发类型
     * @param resultHandler 响应的处理回调
     */
    void deployReflector(TwampTestReflector reflector, EnumDeployType type, OperResultHandler resultHandler);
}
