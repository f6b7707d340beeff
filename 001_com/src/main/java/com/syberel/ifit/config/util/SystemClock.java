/*
 * Keeps the current time in a static AtomicLong. The value is set at class load and refreshed
 * whenever scheduleClockUpdating runs, which its cron requests every second. now() only reads the
 * stored value, so it can lag by about a second.
 */
package com.syberel.ifit.config.util;

import java.util.concurrent.atomic.AtomicLong;

import org.springframework.scheduling.annotation.Scheduled;

/**
 * 缓存的系统时间，由定时任务刷新
 */
public final class SystemClock {
    private static final SystemClock INSTANCE = new SystemClock();

    private static final AtomicLong NOW_TIME = new AtomicLong(System.currentTimeMillis());
    private static final SystemClock CLOCK = new SystemClock();

    private SystemClock() {
    }

    public static SystemClock getInstance(){
        return CLOCK;
    }

    public static long now() {
        return INSTANCE.currentTimeMillis();
    }


    /**
     * 一秒调用一次，更新当前的时间
     */
    @Scheduled(cron = "1/1 * * * * ? ")
    public void scheduleClockUpdating() {
        NOW_TIME.set(System.currentTimeMillis());
    }

    private long currentTimeMillis() {
        return NOW_TIME.get();
    }
}
