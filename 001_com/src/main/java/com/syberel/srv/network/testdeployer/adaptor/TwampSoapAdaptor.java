/*
 * Builds the NQA TWAMP configuration entry for the create and update requests that
 * SoapAdaptor.adapt assembles. genCreateOrUpdateObj casts the test to TwampTest and its extension
 * to TwampTestExt. It fills one entry of a TWAMP container with addresses, ports, timing, padding,
 * TOS, mode flags and a fixed max TTL of 30, then returns the container. Other request kinds come
 * from the base class.
 */
package com.syberel.srv.network.testdeployer.adaptor;

import com.huawei.neu100s.schema.EditOperation;
import com.huawei.neu100s.schema.Nqaip4CfgNqaTwampType;
import com.huawei.neu100s.schema.Nqaip4CfgNqaTwampsType;
import com.huawei.neu100s.schema.Nqaip4IpAddrType;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.network.test.TwampTest;
import com.huawei.sqm.network.test.TwampTestExt;

public class TwampSoapAdaptor extends SoapAdaptor {
    private static final long VALUE = 3L;
    private static final int MAX_TTL = 30;

    @Override
    protected Object genCreateOrUpdateObj(Test test, EditOperation operation) {
        TwampTest twampTest = (TwampTest) test;
        TwampTestExt ext = (TwampTestExt) test.getTestExt();
        Nqaip4CfgNqaTwampsType cfgNqaTwampsType = new Nqaip4CfgNqaTwampsType();
        Nqaip4CfgNqaTwampType cfgNqaTwampType = new Nqaip4CfgNqaTwampType();
        cfgNqaTwampsType.getNqaTwamp().add(cfgNqaTwampType);

        cfgNqaTwampType.setTimeout((long) ext.getTimeout());
        cfgNqaTwampType.setDestAddrType(Nqaip4IpAddrType.IPV_4);
        cfgNqaTwampType.setDestAddrIPv4(twampTest.getTargetAddress());
        cfgNqaTwampType.setSourceAddrType(Nqaip4IpAddrType.IPV_4);
        cfgNqaTwampType.setSourcePort((long) ext.getSrcUdpPort());
        cfgNqaTwampType.setSourceAddrIPv4(twampTest.getSourceAddress());
        // The reflector port is passed through as returned, while the source port above is widened
        // to long.
        cfgNqaTwampType.setReflectorPort(ext.getReflectorPort());
        cfgNqaTwampType.setInterval((long) ext.getSendInterval());
        cfgNqaTwampType.setPacketNum((long) ext.getPacketCount());
        cfgNqaTwampType.setFrequency(toProbeFrequency(ext.getFrequency()));
        cfgNqaTwampType.setDataPadding(ext.getDataFill());
        cfgNqaTwampType.setPacketSize(ext.getDataSize());
        cfgNqaTwampType.setTos((short) to8BitTos(ext.getDsField()));

        // The VPN name is set only for a non-null, non-empty VRF name; otherwise the entry omits
        // it.
        String vrf = test.getVrfName();
        if (vrf != null && !vrf.isEmpty()) {
            cfgNqaTwampType.setVpnName(vrf);
        }
        // Time mode is sent as its enum ordinal plus one, so the first constant maps to 1 and the
        // second to 2, and reordering that enum changes the deployed value.
        cfgNqaTwampType.setTimeMode((short) (ext.getTimeMode().ordinal() + 1));

        // control mode and client SDL flag
        cfgNqaTwampType.setControlMode(ext.isNegotiate() ? (short) 1 : (short) 0);
        // Like the control mode above, the client SDL flag is encoded as 1 when true and 0
        // otherwise.
        cfgNqaTwampType.setClientSDLFlag(ext.isClientSDLFlag() ? (short) 1 : (short) 0);
        // fixed max TTL
        cfgNqaTwampType.setMaxTtl((short) MAX_TTL);
        cfgNqaTwampType.setProbeCount(VALUE);

        //other
        cfgNqaTwampType.setOperation(operation);
        cfgNqaTwampType.setTestIndex(createTestIndex(test));
        cfgNqaTwampType.setProbeCount(1L);
        return cfgNqaTwampsType;
    }
}
