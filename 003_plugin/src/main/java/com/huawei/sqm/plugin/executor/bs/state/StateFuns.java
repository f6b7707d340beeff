/*
 * Static handlers and checks that drive indicator state transitions from the values in a
 * StateContext. The delay handlers work by counting. In NORMAL, each sample with traffic and delay
 * over the policy threshold adds a POOR_QUALITY duration. In POOR_QUALITY, each sample that is not
 * still bad adds a NORMAL duration. Other samples call restDurations, and once the accumulated
 * count reaches the policy's restrain or recovery count, newState is set. The packet-loss and
 * traffic-ratio checks return an EnumStateCalcRst verdict and record the compared value as the
 * context's eventIndicatorValue.
 */
package com.huawei.sqm.plugin.executor.bs.state;

import com.huawei.sqm.plugin.executor.Funs;

public final class StateFuns {
    private StateFuns() {
    }

    /**
     * No-op handler for indicator states that need no transition logic.
     */
    public static void emptyFun(StateContext stateContext) {
    }

    /**
     * A missing result resets the count, so POOR_QUALITY is reached only through an unbroken run
     * of samples with traffic and excess delay. The && short-circuits, so delayOverThreshold, and
     * with it the event value, is evaluated only when there is traffic.
     */
    public static void delayNormalState(StateContext stateContext) {
        if (stateContext.getRst() == null) {
            stateContext.getIndicatorState().restDurations();
        } else if (hasTraffic(stateContext) && delayOverThreshold(stateContext)) {
            accDurationAndSetNewStateIfNeed(stateContext, EnumIndicatorState.POOR_QUALITY,
                    stateContext.getPolicy().getDelay().getRestrainCount());
        } else {
            stateContext.getIndicatorState().restDurations();
        }
    }

    /**
     * Dereferences rst without a check, so callers must first confirm rst is non-null.
     */
    private static boolean hasTraffic(StateContext stateContext) {
        return Funs.isOverThreshold(stateContext.getRst().getAvgL2TrafficRate(), 0);
    }

    /**
     * Records maxDelay as the event value before comparing, so it is set whether or not the
     * threshold is exceeded.
     */
    private static boolean delayOverThreshold(StateContext stateContext) {
        stateContext.setEventIndicatorValue(stateContext.getRst().getMaxDelay());
        return Funs.isOverThreshold(stateContext.getRst().getMaxDelay(),
                stateContext.getPolicy().getDelay().getDelay());
    }

    /**
     * The map is read after addDuration, so the current sample counts. For example, with
     * restrainCount 3, a value of 2 leaves newState untouched and a value of 3 sets it. newState
     * is never cleared here; that happens in StateContext.restIndicator.
     */
    public static void accDurationAndSetNewStateIfNeed(StateContext stateContext, EnumIndicatorState targetState,
                                                       int duration) {
        stateContext.getIndicatorState().addDuration(targetState);
        if (stateContext.getIndicatorState().
                getTargetStateDurations().getOrDefault(targetState, 0) >= duration) {
            stateContext.setNewState(targetState);
        }
    }

    /**
     * The rst != null test runs first and guards hasTraffic's dereference. Unlike
     * delayNormalState, a null result here falls to the else branch and counts toward recovery to
     * NORMAL. Only a present result that has no traffic or still has excess delay resets the
     * count.
     */
    public static void delayPoorState(StateContext stateContext) {
        if (stateContext.getRst() != null &&
                (!hasTraffic(stateContext) || delayOverThreshold(stateContext))
        ) {
            stateContext.getIndicatorState().restDurations();
        } else {
            accDurationAndSetNewStateIfNeed(stateContext, EnumIndicatorState.NORMAL,
                    stateContext.getPolicy().getDelay().getRecoveryCount());
        }
    }

    /**
     * Requires a non-null rst once both nulls checks pass. The ratio is computed only when there
     * is traffic with no packet-loss rate, or when allPktLoss is true; every other case is
     * INTERMEDIATE.
     */
    public static EnumStateCalcRst pktLossInvalidThenCalcTrafficRatio(StateContext stateContext, boolean allPktLoss,
                                                                      Double trafficRateRecoveryThreshold) {
        if (trafficRateRecoveryThreshold == null || stateContext.getHistoricTrafficRate() == null) {
            return EnumStateCalcRst.INTERMEDIATE;
        }
        boolean hasTrafficAndPktLossIsNull = Funs.isOverThreshold(stateContext.getRst().getAvgL2TrafficRate(), 0)
                && stateContext.getRst().getMaxPktLossRate() == null;
        if (!hasTrafficAndPktLossIsNull && !allPktLoss) {
            return EnumStateCalcRst.INTERMEDIATE;
        }
        return trafficRatioOverThreshold(stateContext, trafficRateRecoveryThreshold);
    }

    public static EnumStateCalcRst trafficRatioOverThreshold(StateContext stateContext, Double threshold) {
        Double historicTrafficRate = stateContext.getHistoricTrafficRate();
        Double avgTrafficRate = stateContext.getRst().getAvgL2TrafficRate();
        if (historicTrafficRate == null || avgTrafficRate == null || threshold == null) {
            return EnumStateCalcRst.INTERMEDIATE;
        }
        // The ratio is a percentage of the historic rate, e.g. avg 30 and historic 120 give 25.0.
        // The arithmetic is on double, so a historic rate of 0 yields Infinity, or NaN when avg is
        // also 0, rather than an exception.
        final double trafficRatio = avgTrafficRate * 100 / historicTrafficRate;
        stateContext.setEventIndicatorValue(trafficRatio);
        return Funs.isOverThreshold(trafficRatio, threshold) ? EnumStateCalcRst.OVERTHRESHOLD :
                EnumStateCalcRst.NORMAL;
    }

    public static EnumStateCalcRst pktLoss(StateContext stateContext) {
        Double maxPktLossRate = stateContext.getRst().getMaxPktLossRate();
        // Set before the null checks, so the event value is the rate even when the verdict is
        // INTERMEDIATE.
        stateContext.setEventIndicatorValue(maxPktLossRate);
        Long maxPktLossCount = stateContext.getRst().getMaxPktLossCount();
        if (maxPktLossCount == null || maxPktLossRate == null) {
            return EnumStateCalcRst.INTERMEDIATE;
        }
        Double pktLossRateThreshold = stateContext.getPolicy().getPktLoss().getPktLossRate();
        Long pktLossCountThreshold = stateContext.getPolicy().getPktLoss().getPktLossCount();
        // A policy lacking either threshold yields NORMAL rather than INTERMEDIATE.
        if (pktLossRateThreshold == null || pktLossCountThreshold == null) {
            return EnumStateCalcRst.NORMAL;
        }
        // Both comparisons must agree. Both over gives OVERTHRESHOLD, neither gives NORMAL, and
        // exactly one (e.g. rate over, count under) gives INTERMEDIATE. The outcome is symmetric,
        // so which local holds the count test and which the rate test does not change it.
        boolean pktLossRateOverThreshold = Funs.isOverThreshold(maxPktLossCount, pktLossCountThreshold);
        boolean pktLossCountOverThreshold = Funs.isOverThreshold(maxPktLossRate, pktLossRateThreshold);
        if (pktLossCountOverThreshold && pktLossRateOverThreshold) {
            return EnumStateCalcRst.OVERTHRESHOLD;
        } else if (!pktLossCountOverThreshold && !pktLossRateOverThreshold) {
            return EnumStateCalcRst.NORMAL;
        } else {
            return EnumStateCalcRst.INTERMEDIATE;
        }
    }
}
