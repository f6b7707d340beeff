/*
 * The one implementation behind the platform logger stand-ins (com.huawei.bsp.log.Logger, OssLog and
 * com.huawei.nce.analyzer.util.Logger): wraps an slf4j logger.
 */
package com.huawei.bsp.log;

public final class Slf4jLog implements OssLog, com.huawei.nce.analyzer.util.Logger {
    private final org.slf4j.Logger delegate;

    public Slf4jLog(org.slf4j.Logger delegate) {
        this.delegate = delegate;
    }

    @Override
    public org.slf4j.Logger slf4j() {
        return delegate;
    }
}
