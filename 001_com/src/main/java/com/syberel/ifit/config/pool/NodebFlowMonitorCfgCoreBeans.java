/*
 * Gathers the Spring-injected services used for NodeB flow monitor configuration into one
 * component. A consumer can inject this single bean and reach the entity service, both config
 * proxies, the two config utilities and the task pool service through its getters, instead of
 * injecting each one. Every getter returns its injected reference unchanged.
 */
package com.syberel.ifit.config.pool;

import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.syberel.ifit.config.support.ConfigEchoUtils;
import com.syberel.ifit.config.support.IfitConfigProUtils;
import com.syberel.ifit.proxy.BatchConfigProxy;
import com.syberel.ifit.proxy.ConfigProxy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 汇总NodeB流监控配置所用的核心Bean
 *
 */
@Component
public class NodebFlowMonitorCfgCoreBeans {
    @Autowired
    private EntityAppService entityAppService;

    @Autowired
    private ConfigProxy configProxy;

    @Autowired
    private BatchConfigProxy batchConfigProxy;

    @Autowired
    private ConfigEchoUtils configEchoUtils;

    @Autowired
    private IfitConfigProUtils ifitConfigProUtils;

    /**
     * The task pool service is exposed beside the proxies and utilities, so consumers share the
     * container's single instance.
     */
    @Autowired
    private TaskPoolService taskPoolService;

    public EntityAppService getEntityAppService() {
        return entityAppService;
    }

    public ConfigProxy getConfigProxy() {
        return configProxy;
    }

    public BatchConfigProxy getBatchConfigProxy() {
        return batchConfigProxy;
    }

    public ConfigEchoUtils getConfigEchoUtils() {
        return configEchoUtils;
    }

    public IfitConfigProUtils getIfitConfigProUtils() {
        return ifitConfigProUtils;
    }

    public TaskPoolService getTaskPoolService() {
        return taskPoolService;
    }
}
