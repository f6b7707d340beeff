/*
 * Stand-in for the platform's logger interface (com.huawei.bsp.log.Logger): every call goes on to slf4j.
 * com.huawei.bsp.log.OssLog and com.huawei.nce.analyzer.util.Logger are this same logger under other names.
 */
package com.huawei.bsp.log;

/**
 * An interface whose default methods each pass their call unchanged to the same-named method of
 * the slf4j logger returned by slf4j(), so an implementation only has to supply that one method.
 * There are five levels (trace, debug, info, warn, error), and each has an enabled check and five
 * message forms.
 */
public interface Logger {
    /**
     * The slf4j logger that takes the calls.
     *
     * @return the slf4j logger
     */
    org.slf4j.Logger slf4j();

    default boolean isTraceEnabled() {
        return slf4j().isTraceEnabled();
    }

    default void trace(String msg) {
        slf4j().trace(msg);
    }

    default void trace(String format, Object arg) {
        slf4j().trace(format, arg);
    }

    default void trace(String format, Object arg1, Object arg2) {
        slf4j().trace(format, arg1, arg2);
    }

    default void trace(String format, Object... args) {
        slf4j().trace(format, args);
    }

    default void trace(String msg, Throwable t) {
        slf4j().trace(msg, t);
    }

    default boolean isDebugEnabled() {
        return slf4j().isDebugEnabled();
    }

    default void debug(String msg) {
        slf4j().debug(msg);
    }

    default void debug(String format, Object arg) {
        slf4j().debug(format, arg);
    }

    default void debug(String format, Object arg1, Object arg2) {
        slf4j().debug(format, arg1, arg2);
    }

    default void debug(String format, Object... args) {
        slf4j().debug(format, args);
    }

    default void debug(String msg, Throwable t) {
        slf4j().debug(msg, t);
    }

    default boolean isInfoEnabled() {
        return slf4j().isInfoEnabled();
    }

    default void info(String msg) {
        slf4j().info(msg);
    }

    default void info(String format, Object arg) {
        slf4j().info(format, arg);
    }

    default void info(String format, Object arg1, Object arg2) {
        slf4j().info(format, arg1, arg2);
    }

    default void info(String format, Object... args) {
        slf4j().info(format, args);
    }

    default void info(String msg, Throwable t) {
        slf4j().info(msg, t);
    }

    default boolean isWarnEnabled() {
        return slf4j().isWarnEnabled();
    }

    default void warn(String msg) {
        slf4j().warn(msg);
    }

    default void warn(String format, Object arg) {
        slf4j().warn(format, arg);
    }

    default void warn(String format, Object arg1, Object arg2) {
        slf4j().warn(format, arg1, arg2);
    }

    default void warn(String format, Object... args) {
        slf4j().warn(format, args);
    }

    default void warn(String msg, Throwable t) {
        slf4j().warn(msg, t);
    }

    default boolean isErrorEnabled() {
        return slf4j().isErrorEnabled();
    }

    default void error(String msg) {
        slf4j().error(msg);
    }

    default void error(String format, Object arg) {
        slf4j().error(format, arg);
    }

    default void error(String format, Object arg1, Object arg2) {
        slf4j().error(format, arg1, arg2);
    }

    default void error(String format, Object... args) {
        slf4j().error(format, args);
    }

    default void error(String msg, Throwable t) {
        slf4j().error(msg, t);
    }
}
