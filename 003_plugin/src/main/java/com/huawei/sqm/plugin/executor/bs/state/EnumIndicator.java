/*
 * Gives each indicator the mask and shift of its two-bit field in a packed flow state; PKTLOSS and
 * RESTRAN_RADIO share the low field.
 */
package com.huawei.sqm.plugin.executor.bs.state;

public enum EnumIndicator {
    PKTLOSS(0b11, 0),
    RESTRAN_RADIO(0b11, 0),
    DELAY(0b1100, 2);

    private final int mask;
    private final int shift;

    EnumIndicator(int mask, int shift) {
        this.mask = mask;
        this.shift = shift;
    }

    public int getShift() {
        return shift;
    }

    public int getMask() {
        return mask;
    }
}
