/*
 * Runs the VLL subscription step of a global enable task. It reuses the inherited
 * deploySubscription with the VLL step type and indicator groups, records the step's progress
 * through EnableCfgStepHandler, and hands the ids that failed back to the caller.
 */
package com.syberel.ifit.config.pool;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.syberel.ifit.config.persistence.model.EnableCfgStepType;
import com.syberel.ifit.config.task.GlobalEnableTask;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * subscribe flow
 */
@Service
public class VllSubscriptionEnableAtomicService extends Srv6SubscriptionEnableAtomicService {
    private static final OssLog LOGGER = OssLogFactory.getLogger(VllSubscriptionEnableAtomicService.class);
    private static final String MY_STEP_CFG_TYPE = EnableCfgStepType.VLL_SUBSCRIPTION.getValue();
    private final static String INDICATOR_GRPS = "flowvpwsstatistic,flowhopstatistic";
    private final EnableCfgStepHandler enableCfgStepHandler;

    @Autowired
    public VllSubscriptionEnableAtomicService(CfgCoreBeans cfgCoreBeans) {
        super(cfgCoreBeans);
        this.enableCfgStepHandler = cfgCoreBeans.getEnableCfgStepHandler();
    }

    @Override
    public void setFailedStateWhenException(List<String> idList) {
        // Passes the class simple name, the same key TaskPoolService uses, so the step handler can
        // find this step's state when rolling back.
        enableCfgStepHandler.setStepFailedStateWhenException(idList, getClass().getSimpleName());
    }

    @Override
    public void deploy(GlobalEnableTask task, List<String> lastFailedIds) {
        LOGGER.warn("vll subscribe deploy begin");
        // lastFailedIds is both an input to the new request state and an output, since this step's
        // failures are appended to it after deployment.
        EnableTaskRunningStates currentStates = enableCfgStepHandler.initNewReq(task, lastFailedIds, MY_STEP_CFG_TYPE);
        deploySubscription(task, currentStates, MY_STEP_CFG_TYPE, INDICATOR_GRPS);
        // Called after deploySubscription, with the nodes chosen in initNewReq and the task's
        // enable flag, to record them as succeeded for the VLL step.
        enableCfgStepHandler.updateSuccStepState(currentStates.getNeedCfgNodes(),
                                                 task.isEnable(),
                                                 EnableCfgStepType.VLL_SUBSCRIPTION.getValue());
        // Appends this step's failed ids to the caller's list rather than replacing them, so
        // failures from earlier steps are kept.
        lastFailedIds.addAll(currentStates.getFailedIds());
    }
}
