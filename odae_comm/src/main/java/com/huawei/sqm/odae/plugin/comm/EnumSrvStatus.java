package com.huawei.sqm.odae.plugin.comm;

import java.util.stream.IntStream;

/**
 * Service status; the value rises with severity.
 */
public enum EnumSrvStatus {
    NORMAL(0),
    POOR_QUALITY(1),
    SHUT_DOWN(2);

    private final int status;

    EnumSrvStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * SHUT_DOWN when any shut-down count is over zero, else POOR_QUALITY when any poor-quality
     * count is, else NORMAL.
     *
     * @param shutDownNum number of indicators over their shut-down threshold
     * @param poorQualityNum number of indicators over their poor-quality threshold
     * @return status value
     */
    public static int getStatus(int shutDownNum, int poorQualityNum) {
        if (shutDownNum > 0) {
            return SHUT_DOWN.status;
        }
        return poorQualityNum > 0 ? POOR_QUALITY.status : NORMAL.status;
    }

    /**
     * The worst of the statuses, NORMAL when there are none.
     *
     * @param statuses status values
     * @return status value
     */
    public static int getStatus(IntStream statuses) {
        return statuses.max().orElse(NORMAL.status);
    }
}
