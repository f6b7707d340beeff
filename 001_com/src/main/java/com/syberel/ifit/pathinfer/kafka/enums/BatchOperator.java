/*
 * Maps the wire strings BATCH_BEGIN and BATCH_END to constants. Jackson deserializes through the
 * @JsonCreator getItem, which scans values() for an exact, case-sensitive match and returns null
 * for unknown or null input.
 */
package com.syberel.ifit.pathinfer.kafka.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum BatchOperator {
	BATCH_BEGIN("BATCH_BEGIN"),
    BATCH_END("BATCH_END");

    String operator;

    BatchOperator(String oper) {
        operator = oper;
    }

    @JsonCreator
    public static BatchOperator getItem(String oper) {
        for (BatchOperator o : BatchOperator.values()) {
            if (o.getOperator().equals(oper)) {
                return o;
            }
        }
        return null;
    }

    public String getOperator() {
        return operator;
    }
}
