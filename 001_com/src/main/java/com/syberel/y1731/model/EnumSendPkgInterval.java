/*
 * Send interval choices: NA, NONE, or one, ten or thirty seconds.
 */
package com.syberel.y1731.model;

public enum EnumSendPkgInterval {
    NA,
    NONE,
    INTERVAL1S,
    INTERVAL10S,
    INTERVAL30S;
}
