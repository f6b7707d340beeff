package com.huawei.sqm.uiframework.validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The errors found while checking imported or entered data, each a localized text for the web
 * client.
 */
public class UIErrors {
    private final List<String> fieldErrors = new ArrayList<>();

    /**
     * Adds an error.
     *
     * @param error localized text
     */
    public void addFieldError(String error) {
        fieldErrors.add(error);
    }

    /**
     * Adds all errors of another set.
     *
     * @param other errors
     */
    public void addFieldErrors(UIErrors other) {
        if (other != null && other != this) {
            fieldErrors.addAll(other.fieldErrors);
        }
    }

    public List<String> getFieldErrors() {
        return Collections.unmodifiableList(fieldErrors);
    }

    public boolean isHaveError() {
        return !fieldErrors.isEmpty();
    }

    @Override
    public String toString() {
        return fieldErrors.toString();
    }
}
