package com.huawei.sqm.plugin;

import java.util.Arrays;
import java.util.List;

/**
 * Enumeration value of VPN health
 *
 */
public enum EnumStatus {
    /**
     * The index is the value stored in the status field and packed into the two-bit slots of
     * indiSta. It rises with severity.
     */
    SHUT_DOWN(2),
    POOR_QUALITY(1),
    NORMAL(0);

    private int index;

    /**
     * Return EnumStatus
     *
     * @param index IndexOfThreshold
     * @param indicator the indicator
     * @return EnumStatus
     */
    public static EnumStatus get(int index, String indicator) {
        int two = 2;
        int one = 1;
        String twampPkgLoss = "r3020_i10007_rule";
        List<String> y1731PkgLoss = Arrays.asList("r3050_i10039_rule", "r3050_i10024_rule");
        // Level 1 on a packet-loss rule (TWAMP or either Y.1731 variant) means SHUT_DOWN. Level 1
        // on any other rule, or level 2 on any rule, means POOR_QUALITY. Every other level means
        // NORMAL.
        if (one == index && (twampPkgLoss.equals(indicator) || y1731PkgLoss.contains(indicator))) {
            return SHUT_DOWN;
        }
        if (two == index || one == index) {
            return POOR_QUALITY;
        }
        return NORMAL;
    }

    EnumStatus(int index) {
        this.index = index;
    }

    /**
     * Returns the result of EnumStatus index
     *
     * @return the result of EnumStatus index
     */
    public int getIndex() {
        return index;
    }
}
