package com.huawei.sqm.platform.persist.genericdao;

import java.util.Arrays;
import java.util.Collection;

/**
 * Makes the criteria GenericDao queries take. Values are given as stored, or as the property's
 * own type (an enum is stored as the property's mapping says).
 */
public final class Restrictions {
    private Restrictions() {
    }

    /**
     * property = value (a null value means property is null).
     *
     * @param propertyName property
     * @param value value
     * @return criterion
     */
    public static Criterion equal(String propertyName, Object value) {
        if (value == null) {
            return isNull(propertyName);
        }
        return new Criterion(propertyName, Criterion.EQUAL, value, null);
    }

    /**
     * property &lt;&gt; value.
     *
     * @param propertyName property
     * @param value value
     * @return criterion
     */
    public static Criterion neCriterion(String propertyName, Object value) {
        return new Criterion(propertyName, Criterion.NOT_EQUAL, value, null);
    }

    /**
     * property in values (no values: no row matches).
     *
     * @param propertyName property
     * @param values values
     * @return criterion
     */
    public static Criterion inCriterion(String propertyName, Collection<?> values) {
        return new Criterion(propertyName, Criterion.IN, null, values);
    }

    /**
     * property in values (no values: no row matches).
     *
     * @param propertyName property
     * @param values values
     * @return criterion
     */
    public static Criterion inCriterion(String propertyName, Object[] values) {
        return new Criterion(propertyName, Criterion.IN, null, values == null ? null : Arrays.asList(values));
    }

    /**
     * property is null.
     *
     * @param propertyName property
     * @return criterion
     */
    public static Criterion isNull(String propertyName) {
        return new Criterion(propertyName, Criterion.IS_NULL, null, null);
    }

    /**
     * property contains the text (case-sensitive; % and _ in the text match themselves).
     *
     * @param propertyName property
     * @param value text
     * @return criterion
     */
    public static Criterion like(String propertyName, Object value) {
        return new Criterion(propertyName, Criterion.LIKE, value, null);
    }
}
