/*
 * Health endpoint whose check does nothing, so every call that reaches it returns normally.
 * @Lazy(false) makes the container create the bean at startup rather than on first use.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.delegate.SQMIpranServiceHealthDelegate;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy(false)
public class SQMIpranServiceHealthDelegateImpl implements SQMIpranServiceHealthDelegate {
    
    public SQMIpranServiceHealthDelegateImpl(){}
    
    @Override
    public void healthCheck(HttpContext context) throws ServiceException {
        return;
    }
}
