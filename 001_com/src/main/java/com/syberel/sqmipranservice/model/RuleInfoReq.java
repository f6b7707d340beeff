/*
 * Request that applies an add, delete or query action to a list of white-list rules for one
 * feature.
 */
package com.syberel.sqmipranservice.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.List;

import lombok.Data;

@Data
public class RuleInfoReq {
    private ActionEnum action;
    private FeatureEnum feature;
    private List<WhiteListRuleInfo> ruleList;

    /**
     * JSON carries the lower-case value, not the constant name, in both directions.
     */
    public enum ActionEnum {
        ADD("add"),
        DELETE("delete"),
        QUERY("query");

        private final String value;

        ActionEnum(String value) {
            this.value = value;
        }

        /**
         * Jackson writes the value, so DELETE goes out as delete.
         */
        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * toString matches getValue, so logs and string concatenation show delete rather than
         * DELETE.
         */
        @Override
        public String toString() {
            return value;
        }

        /**
         * Looks a constant up by its value, as sent in JSON; null when none matches.
         */
        @JsonCreator
        public static ActionEnum fromValue(String text) {
            for (ActionEnum b : ActionEnum.values()) {
                // The match is exact and case-sensitive: add finds ADD, while ADD or an unknown
                // text gives null. A null text also gives null rather than an exception, because
                // equals is called on b.value.
                if (b.value.equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * These constants keep lower-case names, so JSON uses the names as they stand.
     */
    public enum FeatureEnum {
        ptn_ifit,
        ip_ifit;
    }
}
