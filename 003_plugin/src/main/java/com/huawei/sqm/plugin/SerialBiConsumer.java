/*
 * Adds Serializable to BiConsumer so lambdas can travel inside Spark closures.
 */
package com.huawei.sqm.plugin;

import java.io.Serializable;
import java.util.function.BiConsumer;

public interface SerialBiConsumer<T, U> extends BiConsumer<T, U>, Serializable {}
