/*
 * Stand-in for the NE device NQA schema bean com.huawei.neu100s.schema.Nqaip4CfgNqaIcmpTraceType (generated from the device's edit-config
 * schema): an ICMP trace test.
 */
package com.huawei.neu100s.schema;

import lombok.Data;

@Data
public class Nqaip4CfgNqaIcmpTraceType {
    private EditOperation operation;

    private Nqaip4TestIndexType testIndex;

    private Long frequency;

    private Long timeout;

    private Nqaip4IpAddrType sourceAddrType;

    private String sourceAddrIPv4;

    private Nqaip4IpAddrType destAddrType;

    private String destAddrIPv4;

    private Nqaip4IpAddrType dnsAddrType;

    private String dnsAddrIPv4;

    private Short maxhopfailtimes;

    private Long packetCount;

    private Short maxTtl;

    private Long packetSize;

    private String dataPadding;

    private String vpnName;

    private Short icmptraceEnable;
}
