/*
 * Passes inventory sync requests straight to the collector service registered as
 * "collectorService" and returns its reply.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.delegate.InvCollectorServiceDelegate;
import com.syberel.sqmipranservice.model.InvSyncReq;
import com.syberel.sqmipranservice.model.InvSyncResp;
import com.syberel.srv.ipran.collector.InvCollectorService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class InvCollectorServiceDelegateImpl implements InvCollectorServiceDelegate{
    /**
     * The qualifier picks the bean named "collectorService" when more than one InvCollectorService
     * exists.
     */
    @Autowired
    @Qualifier("collectorService")
    private InvCollectorService invCollectorService;

    public InvSyncResp sync(HttpContext context, InvSyncReq req) {
        return invCollectorService.sync(req);
    }
}
