package com.syberel.srv.network.testmgr.mgr;

import com.huawei.sqm.common.Test;
import com.huawei.sqm.common.TestExt;
import com.syberel.srv.network.testmgr.vo.TargetAddVo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fallback manager with no type-specific handling: both the create hook and the update hook only
 * log.
 */
public final class DefaultTestMgr extends TestMgr {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultTestMgr.class);

    /**
     * 特殊逻辑处理创建
     *
     * @param test       测试对象
     * @param ext        拓展对象
     * @param targetAddVo 目的地址
     */
    @Override
    public void specialProcessForCreate(Test test, TestExt ext, TargetAddVo targetAddVo) {
        LOGGER.info("specialProcessForCreate");
    }

    /**
     * 特殊逻辑处理修改
     *
     * @param test 测试对象
     * @param ext  拓展对象
     */
    @Override
    public void specialProcessForUpdate(Test test, TestExt ext) {
        LOGGER.info("specialProcessForUpdate");
    }
}
