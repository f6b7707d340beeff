/*
 * An IP network test whose constructor sets its test type to ICMPJITTER; it adds no fields.
 */
package com.huawei.sqm.network.test;

import com.huawei.sqm.persistence.SqmEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * An ICMP jitter test.
 */
@SqmEntity
@Data
@EqualsAndHashCode(callSuper = true)
public class IcmpJitterTest extends IPNetWorkTest {
    public IcmpJitterTest() {
        setTestType(com.huawei.sqm.common.EnumTestType.ICMPJITTER);
    }

}
