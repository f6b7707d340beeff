/*
 * Checks that inventory filter values contain only allowed characters.
 */
package com.huawei.cloudsop.sqmipranservice.common;

import com.syberel.sqmipranservice.model.FilterExpression;
import com.syberel.sqmipranservice.model.InventoryFilter;

import org.apache.commons.lang3.StringUtils;

public final class ParamCheckUtil {

    /**
     * One or more characters, none of which is a newline, carriage return, quote, |, [, ], ^, $,
     * &, ;, backtick, <, > or backslash; matches tests the whole string.
     */
    private static final String VALID_PATTERN = "[^\\n\\r\"\\|\\[\\]\\^'$&;`<>\\\\]+";

    private ParamCheckUtil() {
    }

    /**
     * For the inventoryFilter, check the value of FilterExpression.
     * 检查查询条件表达式的值是否包含敏感/控制字符.
     *
     * @param inventoryFilter 查询条件
     * @return 不包含敏感/控制字符时返回true
     */
    public static boolean checkInventoryFilter(InventoryFilter inventoryFilter) {
        // A missing filter or expression list counts as valid.
        if (inventoryFilter == null || inventoryFilter.getFilterExpressions() == null) {
            return true;
        }

        for (FilterExpression filterExpression : inventoryFilter.getFilterExpressions()) {
            String value = filterExpression.getValue();
            // Null or empty values pass; the first value with a disallowed character fails the
            // whole filter.
            if (!StringUtils.isEmpty(value) && !value.matches(VALID_PATTERN)) {
                return false;
            }
        }

        return true;
    }

}
