/*
 * Holds a paging window as a start offset and a row count. The hand-written builder's fields stay
 * 0 until they are set.
 */
package com.syberel.ifit.config.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LimitCondition {
    private int startIndex;
    private int count;

    public static LimitConditionBuilder builder() {
        return new LimitConditionBuilder();
    }

    @ToString
    public static class LimitConditionBuilder {
        private int startIndex;
        private int count;

        /**
         * Package-private, so callers outside this package get builders through
         * LimitCondition.builder().
         */
        LimitConditionBuilder() {
        }

        public LimitConditionBuilder startIndex(int startIndex) {
            this.startIndex = startIndex;
            return this;
        }

        public LimitConditionBuilder count(int count) {
            this.count = count;
            return this;
        }

        public LimitCondition build() {
            return new LimitCondition(startIndex, count);
        }

    }
}
