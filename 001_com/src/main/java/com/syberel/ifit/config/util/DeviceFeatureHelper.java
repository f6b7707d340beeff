/*
 * Holds a nested enum naming the two feature components a device can carry, IFIT and ESQM.
 */
package com.syberel.ifit.config.util;

public final class DeviceFeatureHelper {
    /**
     * 设备的功能组件
     */
    public enum EnumFeature {
        /**
         * IFIT组件
         */
        IFIT,
        /**
         * ESQM组件
         */
        ESQM
    }
}
