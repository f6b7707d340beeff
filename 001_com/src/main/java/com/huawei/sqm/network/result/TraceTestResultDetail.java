package com.huawei.sqm.network.result;

import com.huawei.sqm.common.EnumTestFinished;
import com.huawei.sqm.common.TestResult;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * One hop of a trace test result: the address answering at that hop count, and whether the
 * trace has finished.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TraceTestResultDetail extends TestResult {
    private int curHopCount;

    private String address;

    private EnumTestFinished testFinished;
}
