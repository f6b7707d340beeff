/*
 * Builds a text filter over the properties of one resource type by appending parenthesized
 * comparisons to one internal builder. Each comparison method qualifies the property as
 * resourceType.property, quotes the value, appends its fragment and returns this, so calls can be
 * chained. toString returns everything appended so far. Fragments are placed back to back in call
 * order. The and/or methods join expression strings the caller passes in, not the builder's own
 * content.
 */
package com.syberel.ifit.config.support;

import java.util.Collection;
import java.util.StringJoiner;

public class TinyfFilter {
    private static final String EQUAL = "==";
    private static final String IS_NULL = " is null";
    private static final String NOT_EQUAL = "!=";
    private static final String OR = "||";
    private static final String AND = "&&";

    private static final String LIKE = " like ";
    private static final String GE = ">=";

    private static final String RIGHT = ")";

    private static final String LEFT = "(";

    /**
     * Prefix for every property name. The no-argument constructor leaves it empty, so a property
     * id renders as ".id".
     */
    private String resourceType;

    /**
     * Holds fragments across all calls and is never reset, so reusing an instance keeps appending
     * to the same text.
     */
    private StringBuilder filterBuilder = new StringBuilder();

    public TinyfFilter() {
        this.resourceType = "";
    }

    public TinyfFilter(String resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * in查询方式
     *
     * @param propertyName 查询的属性名
     * @param values       属性值
     * @return 链式
     */
    public TinyfFilter in(String propertyName, Collection<?> values) {
        // Example with resourceType Link and values 1 and null: the single-name branch gives
        // (Link.id=="1"||Link.id is null). An empty collection gives just "()", because
        // StringJoiner returns its prefix plus suffix when nothing was added.
        StringJoiner orStringJoiner = new StringJoiner(OR, LEFT, RIGHT);
        // A comma-separated name list such as "a,b" produces an inner OR over the names for each
        // value, e.g. ((Link.a=="1"||Link.b=="1")). Names are not trimmed, and a null value here
        // renders as the text null rather than "is null".
        if (propertyName.contains(",")) {
            String[] names = propertyName.split(",");
            for (Object value : values) {
                StringJoiner nameJoin = new StringJoiner(OR, LEFT, RIGHT);
                for (String name : names) {
                    nameJoin.add(toTypePropertyName(name) + EQUAL + toStrValue(value));
                }
                orStringJoiner.add(nameJoin.toString());
            }
        } else {
            for (Object value : values) {
                if (value == null) {
                    orStringJoiner.add(toTypePropertyName(propertyName) + IS_NULL);
                    continue;
                }
                orStringJoiner.add(toTypePropertyName(propertyName) + EQUAL + toStrValue(value));
            }
        }
        filterBuilder.append(orStringJoiner.toString());
        return this;
    }

    /**
     * like查询方式
     *
     * @param propertyName 查询的属性名
     * @param value        属性值
     * @return 链式
     */
    public TinyfFilter like(String propertyName, Object value) {
        filterBuilder.append(LEFT);
        // Wraps the value in percent signs, so like("name","ab") gives (Link.name like "%ab%").
        filterBuilder.append(toTypePropertyName(propertyName)).append(LIKE).append(toLikeStrValue(value));
        filterBuilder.append(RIGHT);
        return this;
    }

    public TinyfFilter equal(String propertyName, Object value) {
        filterBuilder.append(LEFT);
        filterBuilder.append(toTypePropertyName(propertyName)).append(EQUAL).append(toStrValue(value));
        filterBuilder.append(RIGHT);
        return this;
    }

    public TinyfFilter notEqual(String propertyName, Object value) {
        filterBuilder.append(LEFT);
        filterBuilder.append(toTypePropertyName(propertyName)).append(NOT_EQUAL).append(toStrValue(value));
        filterBuilder.append(RIGHT);
        return this;
    }

    public TinyfFilter ge(String propertyName, Object value) {
        filterBuilder.append(LEFT);
        filterBuilder.append(toTypePropertyName(propertyName)).append(GE).append(toStrValue(value));
        filterBuilder.append(RIGHT);
        return this;
    }

    /**
     * Joins the given expressions with && inside one outer pair of parentheses, e.g. ["(a)","(b)"]
     * becomes ((a)&&(b)). Expressions are appended as given, unquoted and unqualified.
     */
    public TinyfFilter and(Collection<String> expressions) {
        StringJoiner stringJoiner = new StringJoiner(AND, LEFT, RIGHT);
        for (String expression : expressions) {
            stringJoiner.add(expression);
        }
        filterBuilder.append(stringJoiner.toString());
        return this;
    }

    /**
     * Works like and, but joins the expressions with ||.
     */
    public TinyfFilter or(Collection<String> expressions) {
        StringJoiner stringJoiner = new StringJoiner(OR, LEFT, RIGHT);
        for (String expression : expressions) {
            stringJoiner.add(expression);
        }
        filterBuilder.append(stringJoiner.toString());
        return this;
    }


    /**
     * Wraps the value's toString in double quotes. A null value returns null, which
     * StringBuilder.append and string concatenation both write as the text null.
     */
    private String toStrValue(Object value) {

        return value == null ? null : "\"" + value + "\"";

    }

    private String toLikeStrValue(Object value) {

        return value == null ? null : "\"%" + value + "%\"";

    }

    private String toTypePropertyName(String propertyName) {
        return resourceType + "." + propertyName;
    }

    @Override
    public String toString() {
        return filterBuilder.toString();
    }
}
