/*
 * Stand-in for the analyzer library's logger (com.huawei.nce.analyzer.util.Logger): the same logger as
 * com.huawei.bsp.log.Logger, going on to slf4j.
 */
package com.huawei.nce.analyzer.util;

public interface Logger extends com.huawei.bsp.log.Logger {
}
