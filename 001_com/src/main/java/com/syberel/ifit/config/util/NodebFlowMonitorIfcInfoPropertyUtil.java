/*
 * Answers case-insensitive questions about which property names the NodebFlowMonitorIfcInfo model
 * accepts, through one shared instance. The constructor fills two upper-cased name sets: one with
 * every declared field of the model plus two extra names, and one comparable set holding only
 * CREATETIME. Both lookups upper-case the argument with an English locale before checking, and a
 * null name yields false.
 */
package com.syberel.ifit.config.util;

import com.syberel.sqmipranservice.model.NodebFlowMonitorIfcInfo;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * class of NodebFlowMonitorIfcInfo property utils.
 */
public class NodebFlowMonitorIfcInfoPropertyUtil implements PropertyUtil {
    public static final NodebFlowMonitorIfcInfoPropertyUtil SINGLETON = new NodebFlowMonitorIfcInfoPropertyUtil();

    private static final String CREATETIME = "CREATETIME";

    private Set<String> fields = new HashSet<>();

    private Set<String> comparableFields = new HashSet<>();

    private NodebFlowMonitorIfcInfoPropertyUtil() {
        comparableFields.add(CREATETIME);
        initQueryFields();
    }

    private void initQueryFields() {
        Field[] declaredFields = NodebFlowMonitorIfcInfo.class.getDeclaredFields();
        for (Field field : declaredFields) {
            // Names are stored upper-cased so that "abc" and "ABC" hit the same entry in both
            // lookups.
            String upperCaseFieldName = field.getName().toUpperCase(Locale.ENGLISH);
            fields.add(upperCaseFieldName);
        }
        // Accepted as property names in addition to the model's declared fields.
        fields.add("whiteList".toUpperCase(Locale.ENGLISH));
        fields.add("whitelistGroupId".toUpperCase(Locale.ENGLISH));
    }

    @Override
    public boolean hasPropertyName(String propertyName) {
        if (propertyName == null) {
            return false;
        }
        return fields.contains(propertyName.toUpperCase(Locale.ENGLISH));
    }

    @Override
    public boolean isComparableProperty(String propertyName) {
        if (propertyName == null) {
            return false;
        }
        // Only CREATETIME passes here.
        return comparableFields.contains(propertyName.toUpperCase(Locale.ENGLISH));
    }
}
