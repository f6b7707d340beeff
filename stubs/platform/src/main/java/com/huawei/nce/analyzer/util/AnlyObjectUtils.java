/*
 * Stand-in for the analyzer library's object helper (com.huawei.nce.analyzer.util.AnlyObjectUtils): null-safe
 * equality and reading a property by name (a map key, a getter, or a field).
 */
package com.huawei.nce.analyzer.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class AnlyObjectUtils {
    private AnlyObjectUtils() {
    }

    public static boolean equals(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /**
     * Reads a property by name: a key of a map, else the bean getter (getX or isX), else the field.
     *
     * @param object the object
     * @param propertyName the property
     * @return its value, null when the object is null
     * @throws AnlyServiceException when the object has no such property
     */
    public static Object getPropertyValue(Object object, String propertyName) throws AnlyServiceException {
        if (object == null || propertyName == null) {
            return null;
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).get(propertyName);
        }
        String suffix = propertyName.isEmpty() ? propertyName
            : propertyName.substring(0, 1).toUpperCase(Locale.ROOT) + propertyName.substring(1);
        for (String name : new String[] {"get" + suffix, "is" + suffix, propertyName}) {
            try {
                Method method = object.getClass().getMethod(name);
                return method.invoke(object);
            } catch (NoSuchMethodException e) {
                // try the next form
            } catch (ReflectiveOperationException e) {
                throw new AnlyServiceException("cannot read property " + propertyName, e);
            }
        }
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(propertyName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the super class
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new AnlyServiceException("cannot read property " + propertyName, e);
            }
        }
        throw new AnlyServiceException("no property " + propertyName + " in " + object.getClass().getSimpleName());
    }
}
