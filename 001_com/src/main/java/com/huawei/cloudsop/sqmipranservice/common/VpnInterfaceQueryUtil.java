/*
 * Decides whether a map of indicator readings, keyed by numeric indicator ids written as strings,
 * shows a fault for one resource type. Optical-power data is judged by comparing receive and
 * transmit readings with high and low limits carried in the same map. Every other type is checked
 * against the alarm thresholds that ThresholdUtil returns for that type, and the first reading at
 * or above its chosen raise value makes the result true. For the wide-board port type, a positive
 * CRC error count alone is abnormal, and two indicators are removed before the threshold checks.
 */
package com.huawei.cloudsop.sqmipranservice.common;

import com.syberel.cbb.alarm.threshold.IndicatorThreshold;
import com.syberel.cbb.alarm.threshold.ThresholdUtil;
import com.syberel.cbb.alarm.threshold.ThresholdValue;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VpnInterfaceQueryUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(VpnInterfaceQueryUtil.class);
    //超宽板
    private static final int UNIVERSE_PORT = 2080;
    private static final int OPTICAL_POWER = 1060;
    private static final String RX_HIGH_THRESHOLD = "1017";
    private static final String RX_LOW_THRESHOLD = "1018";
    private static final String TX_HIGH_THRESHOLD = "1020";
    private static final String TX_LOW_THRESHOLD = "1021";
    /**
     * These are keys into the per-indicator threshold value map; getIndicatorThreshold tries them
     * in the order 4, 3, 2, 1.
     */
    private static final int CRITICAL = 1;
    private static final int MAJOR = 2;
    private static final int MINOR = 3;
    private static final int WARNING = 4;

    private VpnInterfaceQueryUtil(){}

    public static boolean isSpecificTypeAbnormal(Map<String,Double> data,int type) {
        // An empty map is never abnormal, whatever the type.
        if (data.isEmpty()) {
            return false;
        }
        if (type == OPTICAL_POWER) {
            return isOpticalAbnormal(data);
        }
        if (type == UNIVERSE_PORT) {
            Double crcMistakePacket = data.get("10058");
            if (crcMistakePacket != null && crcMistakePacket > 0) {
                return true;
            }
            //超宽板过滤入带宽和入方向流量利用率
            data.remove("10018");
            data.remove("10010");
        }
        // Fetched once per call and reused for every indicator in the loop.
        IndicatorThreshold[] thresholds = ThresholdUtil.getThresholds(type);
        for (Map.Entry<String, Double> item : data.entrySet()) {
            // Every key must parse as an integer; a non-numeric key throws NumberFormatException.
            int indi = Integer.parseInt(item.getKey());
            Double threshold = getIndicatorThreshold(indi, thresholds);
            Double value = item.getValue();
            // The comparison is inclusive: with a threshold of 80.0, a value of 80.0 is abnormal.
            // Null values are skipped, and an indicator with no threshold gets Double.MAX_VALUE.
            if (value != null && value >= threshold) {
               LOGGER.warn("type is {}, indi is {} ,value is {}, threshold is {}",type,indi,value,threshold);
               return true;
            }
        }
        return false;
    }

    private static boolean isOpticalAbnormal(Map<String,Double> data) {
        // Receive limits are compared with indicator 10001 and transmit limits with 10003. A high
        // limit at or below the reading is abnormal, and so is a low limit at or above it; for
        // example, an RX high of 5.0 with a reading of 5.0 returns true.
        if (data.get(RX_HIGH_THRESHOLD) != null &&
                data.get(RX_HIGH_THRESHOLD) <= data.get("10001")) {
            return true;
        }
        if (data.get(RX_LOW_THRESHOLD) != null &&
                data.get(RX_LOW_THRESHOLD) >= data.get("10001")) {
            return true;
        }
        if (data.get(TX_HIGH_THRESHOLD) != null &&
                data.get(TX_HIGH_THRESHOLD) <= data.get("10003")) {
            return true;
        }
        if (data.get(TX_LOW_THRESHOLD) != null &&
                data.get(TX_LOW_THRESHOLD) >= data.get("10003")) {
            return true;
        }
        return false;
    }

    /**
     * Takes the severity map from the first threshold whose id matches, then returns the first
     * non-null raise value, searching WARNING, MINOR, MAJOR and CRITICAL in that order. If no id
     * matches, or no level has a raise value, it returns Double.MAX_VALUE.
     */
    private static Double getIndicatorThreshold(int indicator, IndicatorThreshold[] thresholds) {
        Map<Integer,ThresholdValue> indicatorThreshold = new HashMap<>();
        for (IndicatorThreshold threshold : thresholds) {
            if (indicator == threshold.getIndicatorId()) {
                indicatorThreshold = threshold.getValues();
                // Only the first entry with this id is used; any later entry with the same id is
                // ignored.
                break;
            }
        }
        if (indicatorThreshold.get(WARNING) != null && indicatorThreshold.get(WARNING).getRaiseValue() != null) {
            return indicatorThreshold.get(WARNING).getRaiseValue();
        }
        if (indicatorThreshold.get(MINOR) != null && indicatorThreshold.get(MINOR).getRaiseValue() != null) {
            return indicatorThreshold.get(MINOR).getRaiseValue();
        }
        if (indicatorThreshold.get(MAJOR) != null && indicatorThreshold.get(MAJOR).getRaiseValue() != null) {
            return indicatorThreshold.get(MAJOR).getRaiseValue();
        }
        if (indicatorThreshold.get(CRITICAL) != null && indicatorThreshold.get(CRITICAL).getRaiseValue() != null) {
            return indicatorThreshold.get(CRITICAL).getRaiseValue();
        }
        return Double.MAX_VALUE;
    }
}
