/*
 * Decodes the strings UPDATE, DELETE and BATCH_UPDATE into constants. The @JsonCreator getItem
 * loops over all constants with an exact equals check, and unmatched or null strings deserialize
 * to null.
 */
package com.syberel.ifit.pathinfer.kafka.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum Operator {

    UPDATE("UPDATE"),
    DELETE("DELETE"),
    BATCH_UPDATE("BATCH_UPDATE");

    String operator;

    Operator(String oper) {
        operator = oper;
    }

    @JsonCreator
    public static Operator getItem(String oper) {
        for (Operator o : Operator.values()) {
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
