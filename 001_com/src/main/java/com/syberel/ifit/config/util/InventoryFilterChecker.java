/*
 * Validates an InventoryFilter and throws AnlyServiceException at the first rule it breaks. A null
 * filter passes. Otherwise the operator must be set, and each filter expression must meet four
 * rules. It must have an operator. Its value must be non-empty, at most 32 characters, and free of
 * a set of special characters. Its property name must be known to the injected PropertyUtil. If
 * PropertyUtil does not mark the property comparable, the operator must not be one that
 * RelationalOpUtil calls comparable.
 */
package com.syberel.ifit.config.util;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.sqmipranservice.model.FilterExpression;
import com.syberel.sqmipranservice.model.InventoryFilter;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * InventoryFilter校验
 *
 */
public final class InventoryFilterChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(InventoryFilterChecker.class);

    /**
     * value的正则表达式
     */
    private static final String VALUE_REGEX = "^[^\\[\\]\",^;><!|&'@\\\\]{0,32}$";

    /**
     * Supplied through the constructor and used for every property-name lookup.
     */
    private PropertyUtil propertyUtil;

    /**
     * InventoryFilter check
     *
     * @param inventoryFilter inventoryFilter
     *
     * @throws AnlyServiceException AnlyServiceException
     */
    public void check(InventoryFilter inventoryFilter) throws AnlyServiceException {
        if (inventoryFilter == null) {
            return;
        }

        checkInventoryFilterOp(inventoryFilter.getOp());

        // A null or empty expression list passes without further checks.
        if (inventoryFilter.getFilterExpressions() != null) {
            for (FilterExpression filterExpression : inventoryFilter.getFilterExpressions()) {
                checkFilterExpression(filterExpression);
            }
        }
    }

    private void checkInventoryFilterOp(InventoryFilter.OpEnum op) throws AnlyServiceException {
        if (op == null) {
            LOGGER.error("inventory op is null.");
            throw new AnlyServiceException("unknown inventory op.");
        }
    }

    /**
     * Returns true when the value is invalid: null or empty, or no match against VALUE_REGEX. For
     * example "abc" is valid, while "a;b", "x@y" or a 33-character string are rejected.
     */
    private boolean checkInventoryFilterValue(String value) {
        return StringUtils.isEmpty(value) || !checkString(value, VALUE_REGEX);
    }

    private boolean checkString(String inputParam, String regex) {
        if (inputParam == null) {
            return false;
        }

        // NFKC folds compatibility forms first, so a fullwidth semicolon becomes ';' and is
        // rejected like the plain character.
        String regexParam = Normalizer.normalize(inputParam, Normalizer.Form.NFKC);

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(regexParam);

        // The pattern is anchored with ^ and $, so find succeeds only when the whole normalized
        // string fits the allowed characters and length.
        return matcher.find();
    }

    private void checkFilterExpression(FilterExpression filterExpression) throws AnlyServiceException {
        if (filterExpression == null) {
            LOGGER.error("filterExpression is null.");
            throw new AnlyServiceException("inventoryFilter's filterExpressions parsed failed.");
        }

        if (filterExpression.getExpressionOp() == null) {
            LOGGER.error("filterExpression.expressionOp is null.");
            throw new AnlyServiceException("inventoryFilter's expressionOp parsed failed.");
        }

        // This branch is taken for null and empty values, and also for values that are too long or
        // contain a disallowed character.
        if (checkInventoryFilterValue(filterExpression.getValue())) {
            LOGGER.error("filterExpression.value is null.");
            throw new AnlyServiceException("inventoryFilter's value parsed failed.");
        }

        if (filterExpression.getPropertyName() == null) {
            LOGGER.error("filterExpression.propertyName is null.");
            throw new AnlyServiceException("inventoryFilter's propertyName parsed failed.");
        }

        // The null check above has to come first, so that PropertyUtil only ever sees a non-null
        // name.
        if (!propertyUtil
                .hasPropertyName(filterExpression.getPropertyName())) {
            LOGGER.error("filterExpression.propertyName is invalid: {}.",
                    filterExpression.getPropertyName());
            throw new AnlyServiceException("inventoryFilter's propertyName is invalid.");
        }

        // Only one combination is rejected: a non-comparable property with a comparable operator.
        // Comparable properties accept any operator.
        if (!propertyUtil
                .isComparableProperty(filterExpression.getPropertyName())
                && RelationalOpUtil.isComparableOp(filterExpression.getExpressionOp())) {
            LOGGER.error("filterExpression.expressionOp is not allowed here. propertyName: {}, op: {}.",
                    filterExpression.getPropertyName(), filterExpression.getExpressionOp());
            throw new AnlyServiceException("filterExpression.expressionOp is not allowed here.");
        }
    }

    /**
     * Constructor
     *
     * @param propertyUtil propertyUtil
     */

    public InventoryFilterChecker(PropertyUtil propertyUtil) {
        // PropertyUtil is required; with null, the first expression that reaches the property-name
        // check would fail with NullPointerException.
        this.propertyUtil = propertyUtil;
    }

}
