/*
 * Classifies a record by its lower-cased "direction" value. getDirection splits it into EGRESS or
 * INGRESS by substring, isHead and isTail need exact values, and isTransitx tests a substring.
 */
package com.huawei.sqm.plugin.executor.perf;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;

import java.util.Locale;

/**
 * 根据记录中的direction字段区分首端和尾端
 */
public enum EnumDirection {
    /**
     * 首端
     */
    INGRESS,

    /**
     * 尾端
     */
    EGRESS;

    public static EnumDirection getDirection(StructuredRecord record) {
        String direction = getLowerCaseDirection(record);
        // For example, "DIRECTION_EGRESS" becomes "direction_egress" and gives EGRESS; any other
        // text, such as "input", falls to INGRESS.
        return direction.contains("output") || direction.contains("egress") ? EGRESS : INGRESS;
    }

    private static String getLowerCaseDirection(StructuredRecord record) {
        String direction = record.getString("direction");
        // Locale.ENGLISH keeps lowercasing independent of the default locale. The record must
        // carry a non-null direction, since it is lower-cased directly.
        return direction.toLowerCase(Locale.ENGLISH);
    }

    public static boolean isHead(StructuredRecord record) {
        String direction = getLowerCaseDirection(record);
        // This is an exact match, so a value like "ingress" is INGRESS for getDirection but not a
        // head here.
        return "direction_ingress".equals(direction);
    }

    public static boolean isTail(StructuredRecord record) {
        String direction = getLowerCaseDirection(record);
        return "direction_egress".equals(direction);
    }

    public static boolean isTransitx(StructuredRecord record) {
        String direction = getLowerCaseDirection(record);
        return direction.contains("transitx");
    }
}
