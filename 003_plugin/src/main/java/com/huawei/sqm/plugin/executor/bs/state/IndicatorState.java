/*
 * Holds one indicator's current quality level and, for each level, a count of consecutive
 * addDuration calls naming that level.
 */
package com.huawei.sqm.plugin.executor.bs.state;

import java.util.EnumMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public final class IndicatorState {
    private static final int MAX_DURATION = 10000;
    @Setter
    private EnumIndicatorState state = EnumIndicatorState.NORMAL;
    @Setter
    private Map<EnumIndicatorState, Integer> targetStateDurations = new EnumMap<>(EnumIndicatorState.class);

    public IndicatorState() {
        restDurations();
    }

    public void restDurations() {
        for (EnumIndicatorState indicatorState : EnumIndicatorState.values()) {
            targetStateDurations.put(indicatorState, 0);
        }
    }

    /**
     * Counts up the named level, capped at MAX_DURATION, and zeroes every other key, so a count
     * always shows an unbroken run; only keys already in the map are touched, and the constructor
     * fills all three.
     */
    public void addDuration(EnumIndicatorState indicatorState) {
        targetStateDurations.keySet().forEach(key -> {
            if (key == indicatorState) {
                int duration = targetStateDurations.getOrDefault(key, 0) + 1;
                if (duration >= MAX_DURATION) {
                    duration = MAX_DURATION;
                }
                targetStateDurations.put(key, duration);
            } else {
                targetStateDurations.put(key, 0);
            }
        });
    }
}
