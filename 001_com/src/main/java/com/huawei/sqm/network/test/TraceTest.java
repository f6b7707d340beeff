/*
 * An IP network test whose constructor sets its type to ICMPTRACE; it adds a DNS server address
 * and a destination URL.
 */
package com.huawei.sqm.network.test;

import com.huawei.sqm.persistence.SqmEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A trace test.
 */
@SqmEntity
@Data
@EqualsAndHashCode(callSuper = true)
public class TraceTest extends IPNetWorkTest {
    public TraceTest() {
        setTestType(com.huawei.sqm.common.EnumTestType.ICMPTRACE);
    }

    private String dnsServerAddress;

    private String destUrl;
}
