/*
 * Counts static-flow monitor interfaces for one measure mode by passing the mode straight to
 * StaticFlowMonitorIfcDao; the HTTP context is ignored and the DAO's Integer is returned as it is.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.ifit.config.dao.StaticFlowMonitorIfcDao;
import com.syberel.sqmipranservice.delegate.StaticFlowMonitorQueryServiceDelegate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StaticFlowMonitorQueryServiceDelegateImpl implements StaticFlowMonitorQueryServiceDelegate {
    @Autowired
    private StaticFlowMonitorIfcDao staticFlowMonitorIfcDao;

    @Override
    public Integer queryStaticFlowMonitorIfcCount(HttpContext context, String measureMode) throws ServiceException
    {
        return staticFlowMonitorIfcDao.queryFlowIfcCountByMeasureMode(measureMode);
    }
}
