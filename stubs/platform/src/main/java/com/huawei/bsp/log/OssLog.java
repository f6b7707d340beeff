/*
 * Stand-in for the platform's OSS logger (com.huawei.bsp.log.OssLog): the same logger as com.huawei.bsp.log.Logger,
 * going on to slf4j.
 */
package com.huawei.bsp.log;

public interface OssLog extends Logger {
}
