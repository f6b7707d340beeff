/*
 * Answers, ignoring case, whether a name is a property of NodeCfgStateEntity and whether it is
 * comparable, which here means only UPDATETIME. The shared SINGLETON builds its name sets once, by
 * reflection over the entity's declared fields.
 */
package com.syberel.ifit.config.util;

import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class IfitEnableStatePropertyUtil implements PropertyUtil {
    public static final IfitEnableStatePropertyUtil SINGLETON = new IfitEnableStatePropertyUtil();

    private static final String STATE = "STATE";

    private static final String DETAILED_DEPLOYSTATE = "DETAILED_DEPLOYSTATE";

    private static final String DETAILEDDEPLOYSTATE = "DETAILEDDEPLOYSTATE";

    private Set<String> fields = new HashSet<>();

    private Set<String> stateFields = new HashSet<>();

    private Set<String> comparableFields = new HashSet<>();

    private IfitEnableStatePropertyUtil() {
        // Names are upper-cased with Locale.ENGLISH so that lookups do not depend on the default
        // locale.
        Field[] declaredFields = NodeCfgStateEntity.class.getDeclaredFields();
        for (Field field : declaredFields) {
            String upperCaseFieldName = field.getName().toUpperCase(Locale.ENGLISH);
            fields.add(upperCaseFieldName);
            if (upperCaseFieldName.endsWith(STATE)) {
                stateFields.add(upperCaseFieldName);
            }
        }
        // The underscored form is added and the joined form removed, so callers must use
        // DETAILED_DEPLOYSTATE for that property.
        fields.add(DETAILED_DEPLOYSTATE);
        fields.remove(DETAILEDDEPLOYSTATE);
        comparableFields.add("UPDATETIME");
    }

    @Override
    public boolean hasPropertyName(String fieldName) {
        if (null == fieldName) {
            return false;
        }
        return fields.contains(fieldName.toUpperCase(Locale.ENGLISH));
    }

    @Override
    public boolean isComparableProperty(String fieldName) {
        // Null and empty names are never comparable.
        if (StringUtils.isEmpty(fieldName)) {
            return false;
        }
        return comparableFields.contains(fieldName.toUpperCase(Locale.ENGLISH));
    }
}
