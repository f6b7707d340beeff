package com.syberel.ifit.config.util;

/**
 * property of interface and implement.
 */
public interface PropertyUtil {

    /**
     * judge whether propertyName is valid or not.
     * @param propertyName string
     * @return boolean
     */
    boolean hasPropertyName(String propertyName);

    /**
     * judge whether propertyName is comparable or not.
     * @param propertyName string
     * @return boolean
     */
    boolean isComparableProperty(String propertyName);
}
