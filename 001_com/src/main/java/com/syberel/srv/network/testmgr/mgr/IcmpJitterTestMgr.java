/*
 * Prepares ICMP jitter tests on top of the shared TestMgr flow. On creation it copies the target
 * device id and type from the request, and for network-element targets it resolves the device id
 * from inventory using the test's target name and address. When a periodic test is turned into an
 * on-demand one, fixed run parameters are written into its extension. Updates only log.
 */
package com.syberel.srv.network.testmgr.mgr;

import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.common.TestExt;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.test.IcmpJitterTest;
import com.huawei.sqm.network.test.IcmpJitterTestExt;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.U2kInvUtils;
import com.syberel.srv.network.testmgr.vo.SrcDeviceVo;
import com.syberel.srv.network.testmgr.vo.TargetAddVo;

import java.util.List;
import java.util.Map;

public class IcmpJitterTestMgr extends TestMgr {

    private static final int FREQUENCY = 30;

    private static final int PACKETNUM = 100;

    private static final int SENDINTERVAL = 20;

    private static final int TIMEOUT = 3;

    @Override
    public Test createTest(SrcDeviceVo srcDevice, TargetAddVo targetAdd) {
        return super.createTest(srcDevice, targetAdd);
    }

    @Override
    public void specialProcessForCreate(Test test, TestExt ext, TargetAddVo targetAddVo) {
        // Tests of other types and a null request pass through untouched.
        if (test instanceof IcmpJitterTest && targetAddVo != null) {
            IcmpJitterTest icmpJitterTest = (IcmpJitterTest) test;
            icmpJitterTest.setTargetDeviceId(targetAddVo.getTargetDeviceId());
            icmpJitterTest.setTargetDeviceType(targetAddVo.getTargetDeviceType());
            // For NE targets the id taken from the request is overwritten by the inventory lookup,
            // and it becomes null when no matching interface is found.
            if (EnumTargetDeviceType.NE == icmpJitterTest.getTargetDeviceType()){
                String targetName = icmpJitterTest.getTargetName();
                String targetAddress = icmpJitterTest.getTargetAddress();
                icmpJitterTest.setTargetDeviceId(getDevID(targetName, targetAddress));
            }
        }
    }

    /**
     * Looks up IP interfaces matching both the name and the address across the listed data sources
     * plus "NEScan", and returns the devID of the first row as a string. No rows, a null devID or
     * a ServiceException all give null.
     */
    public String getDevID(String devName, String ipAdress) {
        Map<String, Object> queryParam = Maps.newHashMap();
        queryParam.put("devName", devName);
        queryParam.put("ipAddress", ipAdress);
        List<String> dsrcIDList = U2kInvUtils.getAllU2AServiceItem();
        dsrcIDList.add("NEScan");
        try {
            List<Map<String, Object>> invs = CommonInvUtils.getGPInvWithException("IPInterface", "showName,uuid,ipAddress,devName"
                    + ",devID,dsrcResID", queryParam, dsrcIDList);
            if (invs == null || invs.isEmpty()) {
                return null;
            }
            return null == invs.get(0).get("devID") ? null : String.valueOf(invs.get(0).get("devID"));
        } catch (ServiceException e) {
            LOGGER.error("getDevID ServiceException");
            return null;
        }
    }

    @Override
    public void specialProcessForUpdate(Test test, TestExt ext) {
        LOGGER.info("specialProcessForUpdate");
    }

    @Override
    public void changePeriodicTestTestToOndemand(Test test, TestExt ext) {
        // Frequency is set on every extension; the packet count, send interval and timeout are set
        // only when the extension is an ICMP jitter one.
        ext.setFrequency(FREQUENCY);
        if (ext instanceof IcmpJitterTestExt) {
            IcmpJitterTestExt icmpJitterTestExt = (IcmpJitterTestExt) ext;
            icmpJitterTestExt.setPacketNum(PACKETNUM);
            icmpJitterTestExt.setSendInterval(SENDINTERVAL);
            icmpJitterTestExt.setTimeout(TIMEOUT);
        }
    }
}
