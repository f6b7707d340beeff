/*
 * Answers every service-info request with the fixed name "SQMIpranService" and never reads the
 * request context.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.delegate.SQMIpranServiceDelegate;

import org.springframework.stereotype.Component;

@Component
public class SQMIpranServiceDelegateImpl implements SQMIpranServiceDelegate {
    @Override
    public String getServiceInfo(HttpContext context) throws ServiceException {
        return "SQMIpranService";
    }
}
