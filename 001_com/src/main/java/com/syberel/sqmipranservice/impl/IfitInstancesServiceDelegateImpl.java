/*
 * Enables NodeB flow monitoring on interface instances by logging the request as JSON and passing
 * it unchanged to IpranIfitNodebFlowMonitorConfig.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.service.configuration.IpranIfitNodebFlowMonitorConfig;
import com.syberel.sqmipranservice.delegate.IfitInstancesServiceDelegate;
import com.syberel.sqmipranservice.model.IfitConfigResp;
import com.syberel.sqmipranservice.model.IfitInstancesConfigReq;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * nodeb flow monitor接口实例的配置.
 *
 */
@Component
public class IfitInstancesServiceDelegateImpl implements IfitInstancesServiceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(IfitInstancesServiceDelegateImpl.class);

    @Autowired
    private IpranIfitNodebFlowMonitorConfig ipranIfitNodebFlowMonitorConfig;

    @Override
    public IfitConfigResp enableInterfaceInstances(HttpContext context, IfitInstancesConfigReq request)
        throws ServiceException {
        LOGGER.warn("enableInterfaceInstances req:{}", JsonUtils.toJson(request));
        // No checks are done here; the configuration component's response is returned as it is.
        return ipranIfitNodebFlowMonitorConfig.doConfig(context, request);
    }

}
