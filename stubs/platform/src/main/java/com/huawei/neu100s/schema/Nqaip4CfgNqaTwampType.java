/*
 * Stand-in for the NE device NQA schema bean com.huawei.neu100s.schema.Nqaip4CfgNqaTwampType (generated from the device's edit-config
 * schema): a TWAMP test.
 */
package com.huawei.neu100s.schema;

import lombok.Data;

@Data
public class Nqaip4CfgNqaTwampType {
    private EditOperation operation;

    private Nqaip4TestIndexType testIndex;

    private Long timeout;

    private Nqaip4IpAddrType destAddrType;

    private String destAddrIPv4;

    private Nqaip4IpAddrType sourceAddrType;

    private Long sourcePort;

    private String sourceAddrIPv4;

    private Integer reflectorPort;

    private Long interval;

    private Long packetNum;

    private Long frequency;

    private String dataPadding;

    private Integer packetSize;

    private Short tos;

    private String vpnName;

    private Short timeMode;

    private Short controlMode;

    private Short clientSDLFlag;

    private Short maxTtl;

    private Long probeCount;
}
