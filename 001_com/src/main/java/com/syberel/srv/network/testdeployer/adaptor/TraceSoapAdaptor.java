/*
 * Builds the NQA ICMP trace configuration entry for the create and update requests that
 * SoapAdaptor.adapt assembles. genCreateOrUpdateObj casts the test to TraceTest and its extension
 * to TraceTestExt. It fills one entry of a traces container with the test index, operation,
 * addresses, hop-failure limit, packet settings and max TTL, then returns the container. Start,
 * stop and delete requests come from the base class.
 */
package com.syberel.srv.network.testdeployer.adaptor;

import com.huawei.neu100s.schema.EditOperation;
import com.huawei.neu100s.schema.Nqaip4CfgNqaIcmpTraceType;
import com.huawei.neu100s.schema.Nqaip4CfgNqaIcmpTracesType;
import com.huawei.neu100s.schema.Nqaip4IpAddrType;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.network.test.EnumTraceMode;
import com.huawei.sqm.network.test.TraceTest;
import com.huawei.sqm.network.test.TraceTestExt;

import org.apache.commons.lang3.StringUtils;

public class TraceSoapAdaptor extends SoapAdaptor {
    @Override
    protected Object genCreateOrUpdateObj(Test test, EditOperation operation) {
        TraceTest traceTest = (TraceTest) test;
        TraceTestExt traceTestExt = (TraceTestExt) test.getTestExt();

        Nqaip4CfgNqaIcmpTracesType nqaip4CfgNqaTraces = new Nqaip4CfgNqaIcmpTracesType();
        Nqaip4CfgNqaIcmpTraceType nqaip4CfgNqaTrace = new Nqaip4CfgNqaIcmpTraceType();
        nqaip4CfgNqaTraces.getNqaIcmpTrace().add(nqaip4CfgNqaTrace);

        nqaip4CfgNqaTrace.setTestIndex(createTestIndex(traceTest));
        nqaip4CfgNqaTrace.setOperation(operation);
        nqaip4CfgNqaTrace.setFrequency(toProbeFrequency(traceTestExt.getFrequency()));

        nqaip4CfgNqaTrace.setTimeout((long) traceTestExt.getTimeout());
        nqaip4CfgNqaTrace.setSourceAddrType(Nqaip4IpAddrType.IPV_4);
        // Unlike the jitter adaptor, the source address is set unconditionally, and the DNS server
        // below is read from the test rather than its extension.
        nqaip4CfgNqaTrace.setSourceAddrIPv4(traceTest.getSourceAddress());
        nqaip4CfgNqaTrace.setDestAddrType(Nqaip4IpAddrType.IPV_4);
        nqaip4CfgNqaTrace.setDestAddrIPv4(traceTest.getTargetAddress());
        nqaip4CfgNqaTrace.setDnsAddrType(Nqaip4IpAddrType.IPV_4);
        nqaip4CfgNqaTrace.setDnsAddrIPv4(traceTest.getDnsServerAddress());
        nqaip4CfgNqaTrace.setMaxhopfailtimes((short) traceTestExt.getMaxFailures());
        nqaip4CfgNqaTrace.setPacketCount((long) traceTestExt.getPacketCount());
        // Max TTL comes from the test extension here instead of the base class default of 255.
        nqaip4CfgNqaTrace.setMaxTtl((short) traceTestExt.getMaxTtl());
        nqaip4CfgNqaTrace.setPacketSize((long) traceTestExt.getDataSize());
        nqaip4CfgNqaTrace.setDataPadding(traceTestExt.getDataFill());

        String vrfName = traceTest.getVrfName();
        if (!StringUtils.isEmpty(vrfName)) {
            nqaip4CfgNqaTrace.setVpnName(vrfName);
        }
        EnumTraceMode traceMode = traceTestExt.getTraceMode();
        // The trace mode is sent as its enum ordinal, so reordering the EnumTraceMode constants
        // changes the deployed value, and a null mode throws NullPointerException.
        nqaip4CfgNqaTrace.setIcmptraceEnable((short) traceMode.ordinal());
        return nqaip4CfgNqaTraces;
    }
}
