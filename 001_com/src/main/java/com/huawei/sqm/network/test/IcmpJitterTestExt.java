/*
 * Adds ICMP jitter settings to a test's advanced parameters: mode, packet count, send interval,
 * timeout, data size and fill, DS field, DNS server address and threshold template id.
 */
package com.huawei.sqm.network.test;

import com.huawei.sqm.common.TestExt;
import com.huawei.sqm.persistence.SqmEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Advanced parameters of an ICMP jitter test.
 */
@SqmEntity
@Data
@EqualsAndHashCode(callSuper = true)
public class IcmpJitterTestExt extends TestExt {
    private EnumIcmpJitterMode icmpJitterMode;

    private int packetNum;

    private int sendInterval;

    private int timeout;

    private int dataSize;

    private String dataFill;

    private int dsField;

    private String dnsServerAddress;

    private String thresholdTemplateId;
}
