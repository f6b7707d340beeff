/*
 * Lists the configuration steps of an enable task, each tied to the simple class name of an atomic
 * service in the pool package. getValue returns that name, such as "IfitEnableAtomicService" for
 * IFIT_IFIT, so a step can be matched to its service class by name. Renaming a service class
 * changes the value its constant yields.
 */
package com.syberel.ifit.config.persistence.model;

import com.syberel.ifit.config.pool.DeepHashEnableAtomicService;
import com.syberel.ifit.config.pool.EsqmEnableAtomicService;
import com.syberel.ifit.config.pool.IfitEnableAtomicService;
import com.syberel.ifit.config.pool.KpiAnomalyIdentifyAtomicService;
import com.syberel.ifit.config.pool.KpiResourcePredictAtomicService;
import com.syberel.ifit.config.pool.Srv6SubscriptionEnableAtomicService;
import com.syberel.ifit.config.pool.SubscribeEsqmEnableAtomicService;
import com.syberel.ifit.config.pool.SubscribeIfitEnableAtomicService;
import com.syberel.ifit.config.pool.VllSubscriptionEnableAtomicService;

public enum EnableCfgStepType {

    IFIT_IFIT(IfitEnableAtomicService.class.getSimpleName()),
    IFIT_ESQM(EsqmEnableAtomicService.class.getSimpleName()),
    IFIT_DEEPHASH(DeepHashEnableAtomicService.class.getSimpleName()),
    IFIT_SUBSCRIPTION(SubscribeIfitEnableAtomicService.class.getSimpleName()),
    ESQM_SUBSCRIPTION(SubscribeEsqmEnableAtomicService.class.getSimpleName()),
    SRV6_SUBSCRIPTION(Srv6SubscriptionEnableAtomicService.class.getSimpleName()),
    VLL_SUBSCRIPTION(VllSubscriptionEnableAtomicService.class.getSimpleName()),
    KPI_RESOURCEPREDICT(KpiResourcePredictAtomicService.class.getSimpleName()),
    KPI_ANOMALYIDENTIFY(KpiAnomalyIdentifyAtomicService.class.getSimpleName()),
    ;
    /**
     * Set once in the constructor from Class.getSimpleName(), which gives the class name without
     * its package.
     */
    private String value;

    EnableCfgStepType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
