/*
 * Adds Serializable to Function so lambdas can travel inside Spark closures.
 */
package com.huawei.sqm.plugin;

import java.io.Serializable;
import java.util.function.Function;

public interface SerialFunction<T, R> extends Function<T, R>, Serializable {}
