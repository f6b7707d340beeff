/*
 * Advanced parameters of a trace test, stored by GenericDao as an entity of its own. Lombok's
 * @Data supplies the accessors, and equality also compares the inherited TestExt fields.
 */
package com.huawei.sqm.network.test;

import com.huawei.sqm.common.TestExt;
import com.huawei.sqm.persistence.SqmEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Advanced parameters of a trace test.
 */
@SqmEntity
@Data
@EqualsAndHashCode(callSuper = true)
public class TraceTestExt extends TestExt {
    private EnumTraceMode traceMode;

    private int timeout;

    private int maxFailures;

    private int packetCount;

    private int maxTtl;

    private int dataSize;

    private String dataFill;
}
