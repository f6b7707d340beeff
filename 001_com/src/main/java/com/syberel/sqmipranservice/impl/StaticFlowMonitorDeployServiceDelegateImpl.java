/*
 * Exposes static-flow iFIT deployment as a Spring component by handing the monitor instance to
 * PtnStaticFlowModifyMeasureService and returning that service's response; the HTTP context is not
 * used.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.ifit.config.pool.staticflow.PtnStaticFlowModifyMeasureService;
import com.syberel.sqmipranservice.delegate.StaticFlowMonitorDeployServiceDelegate;
import com.syberel.sqmipranservice.model.AutoMonitorInstance;
import com.syberel.sqmipranservice.model.AutoMonitorInstanceRsp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StaticFlowMonitorDeployServiceDelegateImpl implements StaticFlowMonitorDeployServiceDelegate {
    @Autowired
    private PtnStaticFlowModifyMeasureService ptnStaticFlowModifyMeasureService;

    @Override
    public AutoMonitorInstanceRsp deployStaticFlowIfit(HttpContext context, AutoMonitorInstance autoMonitorInstance)
            throws ServiceException
    {
        // Any ServiceException thrown by the service passes straight to the caller.
        return ptnStaticFlowModifyMeasureService.deployStaticFlowIfit(autoMonitorInstance);
    }
}
