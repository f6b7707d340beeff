/*
 * Lists the states of a collection instance, each with a status code and a second monitor flag;
 * only RUN has the flag set to 1.
 */
package com.syberel.srv.network.monitor.model;

public enum EnumMonitorInsStatus {
    /**
     * 未启动
     */
    STOPPED(0, 0),

    /**
     * 启动-正在运行
     */
    RUN(1, 1),

    /**
     * 部署失败
     */
    DEPLOYFAIL(2, 0);

    private final int value;

    /**
     * DEPLOYFAIL shares a monitor value of 0 with STOPPED, although its status code is 2.
     */
    private final int monitor;

    public int getValue() {
        return value;
    }

    public int getMonitor() {
        return monitor;
    }

    EnumMonitorInsStatus(int value, int monitor) {
        this.value = value;
        this.monitor = monitor;
    }
}
