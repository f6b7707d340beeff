/*
 * A single priority value, ALL; no per-priority constants exist.
 */
package com.syberel.y1731.model;

public enum EnumY1731Priority {
    // 全部
    ALL
}
