/*
 * Quality levels with the int codes stored in packed flow states.
 */
package com.huawei.sqm.plugin.executor.bs.state;

public enum EnumIndicatorState {
    NORMAL(0x00),
    POOR_QUALITY(0x01),
    INTERRUT(0x02);

    private final int state;

    EnumIndicatorState(int state) {
        this.state = state;
    }

    /**
     * Maps a code back to its level; any unknown code yields NORMAL.
     */
    public static EnumIndicatorState get(int state) {
        for (EnumIndicatorState staus : EnumIndicatorState.values()) {
            if (staus.state == state) {
                return staus;
            }
        }
        return EnumIndicatorState.NORMAL;
    }

    public int getState() {
        return state;
    }
}
