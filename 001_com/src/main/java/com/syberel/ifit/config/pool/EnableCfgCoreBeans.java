/*
 * Bundles two state DAOs and six enable atomic services behind getters, so a consumer can depend
 * on this one Spring component instead of injecting each bean. All eight fields are filled by
 * Spring field injection, so the getters return null for an instance built outside the container.
 */
package com.syberel.ifit.config.pool;

import com.syberel.ifit.config.dao.NodeCfgStateDao;
import com.syberel.ifit.config.dao.NodeStepCfgStateDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Final, so it cannot be subclassed; it adds no behaviour beyond returning the injected
 * references.
 */
@Component
public final class EnableCfgCoreBeans {
    @Autowired
    private NodeStepCfgStateDao nodeStepCfgStateDao;

    @Autowired
    private NodeCfgStateDao nodeCfgStateDao;

    /**
     * Each getter returns the field's reference, so all callers share the same bean instance.
     */
    @Autowired
    private IfitEnableAtomicService ifitEnableAtomicService;

    @Autowired
    private EsqmEnableAtomicService esqmEnableAtomicService;

    @Autowired
    private DeepHashEnableAtomicService deepHashEnableAtomicService;

    @Autowired
    private SubscribeEsqmEnableAtomicService subscribeEsqmEnableAtomicService;

    @Autowired
    private SubscribeIfitEnableAtomicService subscribeIfitEnableAtomicService;

    @Autowired
    private Srv6SubscriptionEnableAtomicService srv6SubscriptionEnableAtomicService;

    public NodeStepCfgStateDao getNodeStepCfgStateDao() {
        return nodeStepCfgStateDao;
    }

    public NodeCfgStateDao getNodeCfgStateDao() {
        return nodeCfgStateDao;
    }

    public IfitEnableAtomicService getIfitEnableAtomicService() {
        return ifitEnableAtomicService;
    }

    public EsqmEnableAtomicService getEsqmEnableAtomicService() {
        return esqmEnableAtomicService;
    }

    public DeepHashEnableAtomicService getDeepHashEnableAtomicService() {
        return deepHashEnableAtomicService;
    }

    public SubscribeEsqmEnableAtomicService getSubscribeEsqmEnableAtomicService() {
        return subscribeEsqmEnableAtomicService;
    }

    public SubscribeIfitEnableAtomicService getSubscribeIfitEnableAtomicService() {
        return subscribeIfitEnableAtomicService;
    }

    public Srv6SubscriptionEnableAtomicService getSrv6SubscriptionEnableAtomicService() {
        return srv6SubscriptionEnableAtomicService;
    }
}
