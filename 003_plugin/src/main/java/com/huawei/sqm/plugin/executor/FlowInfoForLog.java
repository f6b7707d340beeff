/*
 * Per-thread holders for the current flow id, key and period id, read when logging metric
 * calculations. Each thread sees "noKey", 0 and 0 until it sets its own values. Values stay on the
 * thread until overwritten, so a reused thread keeps showing the last flow it handled.
 */
package com.huawei.sqm.plugin.executor;

/**
 * 方便统一打日志信息 指标计算方便去日志查流id, key 等信息
 *
 *
 */
public final class FlowInfoForLog {
    private static final ThreadLocal<String> KEY_THREAD_LOCAL = ThreadLocal.withInitial(() -> "noKey");
    private static final ThreadLocal<Long> PERIODID_THREAD_LOCAL = ThreadLocal.withInitial(() -> 0L);
    private static final ThreadLocal<Long> FLOWID_THREAD_LOCAL = ThreadLocal.withInitial(() -> 0L);

    /**
     * The private constructor stops instances being made; all access goes through the static
     * methods.
     */
    private FlowInfoForLog() {

    }

    public static long getFlowId() {
        return FLOWID_THREAD_LOCAL.get();
    }

    public static void setFlowId(long flowId) {
        FLOWID_THREAD_LOCAL.set(flowId);
    }

    public static String getKey() {
        return KEY_THREAD_LOCAL.get();
    }

    public static void setKey(String key) {
        KEY_THREAD_LOCAL.set(key);
    }

    public static long getPeriodId() {
        return PERIODID_THREAD_LOCAL.get();
    }

    public static void setPeriodId(long periodId) {
        PERIODID_THREAD_LOCAL.set(periodId);
    }
}
