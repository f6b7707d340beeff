/*
 * Mutable, chainable holder that carries one evaluation's inputs (time, protocol, historic traffic
 * rate, policy, measured result, detection mode) into the StateFuns handlers, and carries their
 * outputs (newState, eventIndicatorValue) back out. Lombok generates the accessors, and with chain
 * = true every setter returns this.
 */
package com.huawei.sqm.plugin.executor.bs.state;

import com.huawei.sqm.plugin.executor.bs.EnumDetectionMode;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.EnumProtocolName;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.GtpSctpRst;
import com.huawei.sqm.plugin.executor.inv.StatePolicy;
import com.huawei.sqm.plugin.executor.inv.ThresholdMgr;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class StateContext {
    private long timeId;

    private EnumProtocolName protocolName;

    private Double historicTrafficRate;

    private ThresholdMgr<StatePolicy> policyMgr;

    private StatePolicy policy;

    private GtpSctpRst rst;

    private EnumIndicatorState newState;

    private Number eventIndicatorValue;

    private IndicatorState indicatorState;

    private EnumDetectionMode detectionMode;

    /**
     * Clears the outputs left by the previous indicator and binds the next IndicatorState. One
     * context can then be reused across indicators without a stale newState or event value being
     * read for the wrong indicator.
     */
    public void restIndicator(IndicatorState indicatorState) {
        this.newState = null;
        this.eventIndicatorValue = null;
        this.indicatorState = indicatorState;
    }
}
