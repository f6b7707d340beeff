/*
 * Reads single-bit flags from an error info value. Example: errorInfo 6 (binary 0110) gives
 * firstPeriod true, delayValid false, modeAltered false and syc1588 true.
 */
package com.huawei.sqm.plugin.executor.ifit;

public final class ErrorInfoUtils {
    private static final int MODE_ALTERED_FLAG = 0x8;

    private static final int FIRST_PERIOD_FLAG = 0x4;
    private static final int DELAY_INVALID_FLAG = 0x2;
    private static final int SYC_1588_FLAG = 0x1;

    private ErrorInfoUtils() {}

    public static boolean modeAltered(int errorInfo) {
        return (errorInfo & MODE_ALTERED_FLAG) != 0;
    }

    public static boolean firstPeriod(int errorInfo) {
        return (errorInfo & FIRST_PERIOD_FLAG) != 0;
    }

    /**
     * Inverted test: a clear bit means the delay is valid.
     */
    public static boolean delayValid(int errorInfo) {
        return (errorInfo & DELAY_INVALID_FLAG) == 0;
    }

    /**
     * 0:同步
     */
    public static boolean syc1588(int errorInfo) {
        return (errorInfo & SYC_1588_FLAG) == 0;
    }
}
