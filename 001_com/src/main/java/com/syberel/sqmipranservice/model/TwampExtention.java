/*
 * Holds two enums of TWAMP test settings, a collect period and a packet send interval, each
 * written to and read from JSON by its text value. The class has no fields, so @Data adds only
 * equals, hashCode and toString.
 */
package com.syberel.sqmipranservice.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Data;

@Data
public class TwampExtention {
    /**
     * Constant names begin with an underscore because a Java name cannot start with a digit. JSON
     * carries the value instead, such as 15min.
     */
    public enum CollectPeriodEnum {
        _1MIN("1min"),
        _5MIN("5min"),
        _15MIN("15min");

        private final String value;

        CollectPeriodEnum(String value) {
            this.value = value;
        }

        /**
         * Jackson writes the value, so _5MIN goes out as 5min.
         */
        @JsonValue
        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Looks a constant up by its value, as sent in JSON; null when none matches.
         */
        @JsonCreator
        public static CollectPeriodEnum fromValue(String text) {
            // The match is exact and case-sensitive: 1min gives _1MIN, while 1MIN or 2min gives
            // null rather than an error.
            for (CollectPeriodEnum b : CollectPeriodEnum.values()) {
                if (b.value.equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * Values mix units, with 10ms and 100ms followed by 1s and 10s, and are matched only as text.
     */
    public enum PacketSendIntervalEnum {
        _10MS("10ms"),
        _100MS("100ms"),
        _1S("1s"),
        _10S("10s");

        private final String value;

        PacketSendIntervalEnum(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * toString matches getValue, so logs show 100ms rather than _100MS.
         */
        @Override
        public String toString() {
            return value;
        }

        /**
         * Looks a constant up by its value, as sent in JSON; null when none matches.
         */
        @JsonCreator
        public static PacketSendIntervalEnum fromValue(String text) {
            // Works like the collect period lookup: 1s gives _1S, and an unknown or null text
            // gives null.
            for (PacketSendIntervalEnum b : PacketSendIntervalEnum.values()) {
                if (b.value.equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }
}
