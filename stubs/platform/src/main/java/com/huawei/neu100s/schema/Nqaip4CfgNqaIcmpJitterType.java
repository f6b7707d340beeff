/*
 * Stand-in for the NE device NQA schema bean com.huawei.neu100s.schema.Nqaip4CfgNqaIcmpJitterType (generated from the device's edit-config
 * schema): an ICMP jitter test.
 */
package com.huawei.neu100s.schema;

import lombok.Data;

@Data
public class Nqaip4CfgNqaIcmpJitterType {
    private EditOperation operation;

    private Nqaip4TestIndexType testIndex;

    private Nqaip4IpAddrType sourceAddrType;

    private String sourceAddrIPv4;

    private Nqaip4IpAddrType destAddrType;

    private String destAddrIPv4;

    private Nqaip4IpAddrType dnsAddrType;

    private String dnsAddrIPv4;

    private String icmpjitterMode;

    private Long frequency;

    private Long interval;

    private Long timeout;

    private String dataPadding;

    private Integer packetSize;

    private Long packetNum;

    private Long probeCount;

    private Short maxTtl;

    private Short tos;

    private Long packetRewriteType;

    private String vpnName;
}
