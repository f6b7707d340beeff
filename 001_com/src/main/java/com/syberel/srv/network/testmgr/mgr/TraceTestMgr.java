/*
 * Names trace tests from the source interface, the VRF and the target address, in the same way on
 * create and update, and copies the target address into the destination URL.
 */
package com.syberel.srv.network.testmgr.mgr;

import com.huawei.sqm.common.Test;
import com.huawei.sqm.common.TestExt;
import com.huawei.sqm.network.test.TraceTest;
import com.syberel.srv.network.testmgr.vo.TargetAddVo;

public class TraceTestMgr extends TestMgr {
    @Override
    public void specialProcessForCreate(Test test, TestExt ext, TargetAddVo targetAddVo) {
        specialProcessForUpdate(test, ext);
    }

    @Override
    public void specialProcessForUpdate(Test test, TestExt ext) {
        if (test instanceof TraceTest) {
            TraceTest traceTest = (TraceTest) test;
            traceTest.setName(traceTest.getSrcDeviceIFName() + "-" + traceTest.getVrfName() + "-"
                    + traceTest.getTargetAddress().trim());
            traceTest.setDestUrl(traceTest.getTargetAddress());
        }
    }
}
