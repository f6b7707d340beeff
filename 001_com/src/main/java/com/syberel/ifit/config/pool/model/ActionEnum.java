/*
 * Enumerates exactly two action values, DO and UNDO, carrying no data.
 */
package com.syberel.ifit.config.pool.model;

public enum ActionEnum {
    DO,
    UNDO;
}
