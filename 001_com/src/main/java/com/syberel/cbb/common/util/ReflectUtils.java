package com.syberel.cbb.common.util;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * Reads and writes bean properties by name.
 */
public final class ReflectUtils {
    private ReflectUtils() {
    }

    /**
     * value of a bean property
     *
     * @param bean bean
     * @param propertyName property name
     * @return value
     */
    public static Object getPropertyValue(Object bean, String propertyName) {
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
        return wrapper.getPropertyValue(propertyName);
    }

    /**
     * sets a bean property
     *
     * @param bean bean
     * @param propertyName property name
     * @param value value
     */
    public static void setPropertyValue(Object bean, String propertyName, Object value) {
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
        wrapper.setPropertyValue(propertyName, value);
    }
}
