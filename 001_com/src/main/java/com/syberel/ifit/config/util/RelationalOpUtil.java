/*
 * Maps filter expression operators onto RelationalOp names and tells which operators are ordering
 * comparisons. A static block fills both tables once, when the class loads. EQUAL and EQ both map
 * to EQUAL, NEQUAL and NEQ map to NEQUAL, and LIKE, GT, LT, GE and LE map to their namesakes. Only
 * GT, LT, GE and LE count as comparable.
 */
package com.syberel.ifit.config.util;

import com.syberel.ifit.config.constants.RelationalOp;
import com.syberel.sqmipranservice.model.FilterExpression.ExpressionOpEnum;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * relational operator util.
 */
public class RelationalOpUtil {
    /**
     * Filled only in the static block, so build never sees a partly filled map.
     */
    private static final Map<ExpressionOpEnum, RelationalOp> OPENUM_TO_RELATIONOP = new HashMap<>();

    /**
     * Only the four operators that order values; equality and LIKE are left out.
     */
    private static final Set<ExpressionOpEnum> COMPARABLE_OP = new HashSet<>();

    static {
        OPENUM_TO_RELATIONOP.put(ExpressionOpEnum.EQUAL, RelationalOp.EQUAL);
        OPENUM_TO_RELATIONOP.put(ExpressionOpEnum.NEQUAL, RelationalOp.NEQUAL);
        // EQ and NEQ are aliases, so both spellings of each operator produce the same relational
        // name.
        OPENUM_TO_RELATIONOP.put(ExpressionOpEnum.EQ, RelationalOp.EQUAL);
        OPENUM_TO_RELATIONOP.put(ExpressionOpEnum.NEQ, RelationalOp.NEQUAL);
        OPENUM_TO_RELATIONOP.put(ExpressionOpEnum.LIKE, RelationalOp.LIKE);
        OPENUM_TO_RELATIONOP.put(ExpressionOpEnum.GT, RelationalOp.GT);
        OPENUM_TO_RELATIONOP.put(ExpressionOpEnum.LT, RelationalOp.LT);
        OPENUM_TO_RELATIONOP.put(ExpressionOpEnum.GE, RelationalOp.GE);
        OPENUM_TO_RELATIONOP.put(ExpressionOpEnum.LE, RelationalOp.LE);

        COMPARABLE_OP.add(ExpressionOpEnum.GT);
        COMPARABLE_OP.add(ExpressionOpEnum.LT);
        COMPARABLE_OP.add(ExpressionOpEnum.GE);
        COMPARABLE_OP.add(ExpressionOpEnum.LE);
    }

    /**
     * judge whether opEnum is comparable or not.
     * @param opEnum expression operator enum
     * @return boolean
     */
    public static boolean isComparableOp(ExpressionOpEnum opEnum) {
        // A null operator is treated as not comparable rather than raising an error.
        if (opEnum == null) {
            return false;
        }
        return COMPARABLE_OP.contains(opEnum);
    }

    /**
     * build relational operator name, EQUAL by default.
     * @param opEnum expression operator enum
     * @return string
     */
    public static String build(ExpressionOpEnum opEnum) {
        // A missing operator defaults to equality; for example, build(null) returns the same name
        // as build(EQ).
        if (opEnum == null) {
            return RelationalOp.EQUAL.getName();
        }
        // Any operator absent from the map also falls back to EQUAL, so build does not fail on an
        // unmapped operator.
        RelationalOp op = OPENUM_TO_RELATIONOP.getOrDefault(opEnum, RelationalOp.EQUAL);
        return op.getName();
    }
}
