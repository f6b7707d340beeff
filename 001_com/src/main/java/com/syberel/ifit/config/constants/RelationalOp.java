package com.syberel.ifit.config.constants;

/**
 * Relational operators of an inventory filter, with the operator text the query uses.
 */
public enum RelationalOp {
    EQUAL("="),
    NEQUAL("!="),
    LIKE("like"),
    GT(">"),
    LT("<"),
    GE(">="),
    LE("<=");

    private final String name;

    RelationalOp(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
