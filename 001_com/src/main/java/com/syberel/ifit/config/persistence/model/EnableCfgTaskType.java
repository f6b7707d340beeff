/*
 * Maps an integer task configuration id to a task type string through one static lookup.
 */
package com.syberel.ifit.config.persistence.model;

public class EnableCfgTaskType {

    private static final String IFIT = "IFIT";
    private static final String SRV6 = "SRV6";
    private static final String KPI = "KPI";
    private static final String LEARNING = "LEARNING";
    private static final String LEARNING_AND_IFIT = "LEARNING,IFIT";
    private static final Integer SRV6_STATE_NUMBER = 1;
    private static final Integer KPI_STATE_NUMBER = 2;
    private static final Integer LEARNING_STATE_NUMBER = 3;
    private static final Integer LEARNING_AND_IFIT_STATE_NUMBER = 4;

    private String value;

    /**
     * 0 gives IFIT, 1 SRV6, 2 KPI and 3 LEARNING; every other id, 4 and negative ones included,
     * falls through to "LEARNING,IFIT". The int is compared with the Integer constants after
     * unboxing, so values match numerically.
     */
    public static String getTaskCfgType(int cfgTaskId) {
        if (cfgTaskId == 0) {
            return IFIT;
        } else if (cfgTaskId == KPI_STATE_NUMBER) {
            return KPI;
        } else if (cfgTaskId == LEARNING_STATE_NUMBER) {
            return LEARNING;
        } else if (cfgTaskId == SRV6_STATE_NUMBER) {
            return SRV6;
        } else {
            return LEARNING_AND_IFIT;
        }
    }

    EnableCfgTaskType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
