/*
 * Builds the NQA ICMP jitter configuration entry that SoapAdaptor.adapt places into an edit-config
 * request for create and update deployments. genCreateOrUpdateObj casts the test and its
 * extension. It copies addresses, timing, padding and packet settings into one entry of a jitters
 * container, and fixes the probe count and max TTL to class defaults. Start, stop and delete
 * requests come from the base class, since only genCreateOrUpdateObj is overridden here.
 */
package com.syberel.srv.network.testdeployer.adaptor;

import com.huawei.neu100s.schema.EditOperation;
import com.huawei.neu100s.schema.Nqaip4CfgNqaIcmpJitterType;
import com.huawei.neu100s.schema.Nqaip4CfgNqaIcmpJittersType;
import com.huawei.neu100s.schema.Nqaip4IpAddrType;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.network.test.EnumIcmpJitterMode;
import com.huawei.sqm.network.test.IcmpJitterTest;
import com.huawei.sqm.network.test.IcmpJitterTestExt;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class IcmpJitterSoapAdaptor extends SoapAdaptor {

    /**
     * Maps the jitter mode to the device's mode string, and the null key makes a test with no mode
     * set deploy as echo.
     */
    private static final Map<EnumIcmpJitterMode, String> ICMPJITTERMODE_MAP = new HashMap<>();

    private static final long DEFAULT_PROBECOUNT = 1;

    static {
        ICMPJITTERMODE_MAP.put(null, "echo");
        ICMPJITTERMODE_MAP.put(EnumIcmpJitterMode.ICMP_ECHO, "echo");
        ICMPJITTERMODE_MAP.put(EnumIcmpJitterMode.ICMP_TIMESTAMP, "timestamp");
    }

    @Override
    protected Object genCreateOrUpdateObj(Test test, EditOperation operation) {
        // Both casts throw ClassCastException unless the test is an IcmpJitterTest whose extension
        // is an IcmpJitterTestExt.
        IcmpJitterTest tst = (IcmpJitterTest) test;

        Nqaip4CfgNqaIcmpJittersType nqaTypes = new Nqaip4CfgNqaIcmpJittersType();

        Nqaip4CfgNqaIcmpJitterType nqaType = new Nqaip4CfgNqaIcmpJitterType();

        nqaTypes.getNqaIcmpJitter().add(nqaType);

        // The source address is optional: when it is null or empty, the source type and address
        // stay unset, while the destination is always sent.
        if (!StringUtils.isEmpty(tst.getSourceAddress())) {
            nqaType.setSourceAddrType(Nqaip4IpAddrType.IPV_4);
            nqaType.setSourceAddrIPv4(tst.getSourceAddress());
        }

        nqaType.setDestAddrType(Nqaip4IpAddrType.IPV_4);
        nqaType.setDestAddrIPv4(tst.getTargetAddress());
        nqaType.setDnsAddrType(Nqaip4IpAddrType.IPV_4);
        IcmpJitterTestExt ext = (IcmpJitterTestExt) test.getTestExt();
        nqaType.setDnsAddrIPv4(ext.getDnsServerAddress());
        nqaType.setOperation(operation);
        nqaType.setTestIndex(createTestIndex(test));

        nqaType.setIcmpjitterMode(ICMPJITTERMODE_MAP.get(ext.getIcmpJitterMode()));

        nqaType.setFrequency(toProbeFrequency(ext.getFrequency()));
        nqaType.setInterval((long) ext.getSendInterval());
        nqaType.setTimeout((long) ext.getTimeout());
        nqaType.setDataPadding(ext.getDataFill());
        nqaType.setPacketSize(ext.getDataSize());
        nqaType.setPacketNum((long) ext.getPacketNum());
        nqaType.setProbeCount(DEFAULT_PROBECOUNT);
        nqaType.setMaxTtl((short) DEFAULT_MAXTTL);
        // to8BitTos shifts the DS field left two bits into the TOS byte, so a DS field of 46 is
        // sent as 184.
        nqaType.setTos((short) to8BitTos(ext.getDsField()));
        nqaType.setPacketRewriteType(0L);

        String vrfName = tst.getVrfName();
        if (!StringUtils.isEmpty(vrfName)) {
            nqaType.setVpnName(vrfName);
        }
        return nqaTypes;
    }

}
