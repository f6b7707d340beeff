/*
 * Gathers several injected services into one Spring component so that code holding this bean can
 * reach the entity service, config proxy, enable step and task handlers, task pool, and config
 * helper utilities through plain getters. The bean holds no state of its own beyond these
 * references, and none of the getters creates or looks up anything.
 */
package com.syberel.ifit.config.pool;

import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.syberel.ifit.config.support.ConfigEchoUtils;
import com.syberel.ifit.config.support.IfitConfigProUtils;
import com.syberel.ifit.proxy.ConfigProxy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class CfgCoreBeans {
    @Autowired
    private EntityAppService entityAppService;

    @Autowired
    private ConfigProxy configProxy;

    @Autowired
    private EnableCfgStepHandler enableCfgStepHandler;

    @Autowired
    private EnableCfgTaskHandler enableCfgTaskHandler;

    @Autowired
    private TaskPoolService taskPoolService;

    @Autowired
    private ConfigEchoUtils configEchoUtils;

    @Autowired
    private IfitConfigProUtils ifitConfigProUtils;

    public EntityAppService getEntityAppService() {
        return entityAppService;
    }

    public ConfigProxy getConfigProxy() {
        return configProxy;
    }

    //*******************************enable cfg handler*************************************
    public EnableCfgStepHandler getEnableCfgStepHandler() {
        return enableCfgStepHandler;
    }

    public EnableCfgTaskHandler getEnableCfgTaskHandler() {
        return enableCfgTaskHandler;
    }
    //*******************************enable cfg handler*************************************

    // ****************************** 任务处理  ***************************************
    public TaskPoolService getTaskPoolService() {
        return taskPoolService;
    }
    // ****************************** 任务处理  ***************************************

    public ConfigEchoUtils getConfigEchoUtils() {
        return configEchoUtils;
    }

    public IfitConfigProUtils getIfitConfigProUtils() {
        return ifitConfigProUtils;
    }
}
