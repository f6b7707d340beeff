/*
 * Result labels for KPI deployment steps. getDeployState returns the text stored for each
 * constant, and KpiConfigService writes the SUCCESS and FAILURE texts into results.
 */
package com.syberel.ifit.config.statemachine;

/**
 * kpi流水下发各个步骤的枚举值
 */
public enum KpiDeployStateEnum {
    SUCCESS("SUCCESS"),
    FAILURE("FAILURE"),
    UNDEPLOYED("UNDEPLOYED"),
    HASDEPLOYED("HASEPLOYED");

    /**
     * kpi流水下发步骤值
     */
    private String deployState;

    KpiDeployStateEnum(String state) {
        this.deployState = state;
    }

    public String getDeployState() {
        return deployState;
    }
}
