package com.huawei.sqm.platform.persist.genericdao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One condition on an entity property, made by {@link Restrictions}. GenericDao turns it into
 * SQL with parameters; MyBatis mapper XML can read the same properties: {@code columnName},
 * {@code operator} ("=", "&lt;&gt;", "IN", "IS NULL", "LIKE"), {@code value} and
 * {@code values} (for IN).
 */
public class Criterion {
    /**
     * Equal operator.
     */
    public static final String EQUAL = "=";

    /**
     * Not-equal operator.
     */
    public static final String NOT_EQUAL = "<>";

    /**
     * In operator.
     */
    public static final String IN = "IN";

    /**
     * Is-null operator.
     */
    public static final String IS_NULL = "IS NULL";

    /**
     * Like operator.
     */
    public static final String LIKE = "LIKE";

    private final String propertyName;

    private final String operator;

    private final Object value;

    private final List<Object> values;

    Criterion(String propertyName, String operator, Object value, Collection<?> values) {
        this.propertyName = propertyName;
        this.operator = operator;
        this.value = value;
        this.values = values == null ? Collections.emptyList() : new ArrayList<>(values);
    }

    public String getPropertyName() {
        return propertyName;
    }

    /**
     * The column the property is stored in (see EntityMapping).
     *
     * @return column name
     */
    public String getColumnName() {
        return EntityMapping.columnName(propertyName);
    }

    public String getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }

    public List<Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s %s %s", propertyName, operator, IN.equals(operator) ? values : value);
    }
}
