/*
 * States of the KPI state machine, each holding the short text that KpiConfigService puts at the
 * start of detail strings. getStateEnum maps such text back to a constant.
 */
package com.syberel.ifit.config.statemachine;

/**
 * kpi状态枚举
 */
public enum KpiStateEnum {
    /**
     * init
     */
    INIT_SATE("init"),
    /**
     * do
     */
    DO_STATE("do"),
    /**
     * start
     */
    START_STATE("start"),
    /**
     * stop
     */
    STOP_STATE("stop"),
    /**
     * 未知状态
     */
    UNKNOWN_STATE("unknown");
    /**
     * kpi下发状态值
     */
    private String kpiState;

    KpiStateEnum(String state) {
        this.kpiState = state;
    }

    /**
     * This is an instance method, so it can be called on any constant. Matching is
     * case-insensitive, and null or unmatched text returns UNKNOWN_STATE.
     */
    public KpiStateEnum getStateEnum(String state) {
        for (KpiStateEnum kpiEnum : values()) {
            if (kpiEnum.getKpiState().equalsIgnoreCase(state)) {
                return kpiEnum;
            }
        }
        return UNKNOWN_STATE;
    }

    public String getKpiState() {
        return kpiState;
    }
}
