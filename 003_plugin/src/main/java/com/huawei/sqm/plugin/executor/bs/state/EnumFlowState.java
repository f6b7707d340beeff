/*
 * Packs a flow's delay and packet-loss levels into one int, loss in bits 0–1 and delay in bits
 * 2–3, each holding an EnumIndicatorState code. The constants name the combinations, the getState
 * helpers build or edit packed values, and the is* checks test single bits.
 */
package com.huawei.sqm.plugin.executor.bs.state;

public enum EnumFlowState {
    DELAY_NORMAL_LOSS_NORMAL(0),
    DELAY_NORMAL_LOSS_POOR(EnumIndicatorState.POOR_QUALITY.getState()),
    DELAY_NORMAL_LOSS_INTERRUT(EnumIndicatorState.INTERRUT.getState()),
    DELAY_POOR_LOSS_NORMAL(EnumIndicatorState.POOR_QUALITY.getState() << EnumIndicator.DELAY.getShift()),
    DELAY_POOR_LOSS_POOR(EnumIndicatorState.POOR_QUALITY.getState() << EnumIndicator.DELAY.getShift() |
            EnumIndicatorState.POOR_QUALITY.getState()),
    DELAY_POOR_LOSS_INTERRUT(EnumIndicatorState.POOR_QUALITY.getState() << EnumIndicator.DELAY.getShift() |
            EnumIndicatorState.INTERRUT.getState());

    private final int state;

    EnumFlowState(int state) {
        this.state = state;
    }

    /**
     * Example: delay POOR_QUALITY (1) and loss INTERRUT (2) give (1 << 2) + 2 = 6.
     */
    public static int getState(EnumIndicatorState delalyState, EnumIndicatorState pktLossState) {
        return (delalyState.getState() << EnumIndicator.DELAY.getShift()) + pktLossState.getState();
    }

    public static int getState(EnumIndicator indicator, EnumIndicatorState indicatorState, int state) {
        // Clears only this indicator's field, then ORs in the new code; for 6, DELAY and NORMAL: 6
        // & ~0b1100 = 2, and 2 | 0 = 2.
        int otherIndicatorState = state & ~indicator.getMask();
        return otherIndicatorState | indicatorState.getState() << indicator.getShift();
    }

    public int getState() {
        return state;
    }

    public static boolean isDelayPoor(int state) {
        return (state & DELAY_POOR_LOSS_NORMAL.getState()) != 0;
    }

    public static boolean isPktLossPoor(int state) {
        return (state & DELAY_NORMAL_LOSS_POOR.getState()) != 0;
    }

    public static boolean isInterrut(int state) {
        return (state & DELAY_NORMAL_LOSS_INTERRUT.getState()) != 0;
    }
}
