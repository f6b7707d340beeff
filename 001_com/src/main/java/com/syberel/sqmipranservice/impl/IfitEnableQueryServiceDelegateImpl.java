/*
 * Answers node enable-state queries by reading the user's city name from the servlet request and
 * passing it, with the unchanged request, to IfitGlobalEnableService.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.ifit.config.service.IfitGlobalEnableService;
import com.syberel.ifit.util.CommonUtil;
import com.syberel.sqmipranservice.delegate.IfitEnableQueryServiceDelegate;
import com.syberel.sqmipranservice.model.QueryIfitEnableStateRequest;
import com.syberel.sqmipranservice.model.QueryIfitEnableStateResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IfitEnableQueryServiceDelegateImpl implements IfitEnableQueryServiceDelegate {

    @Autowired
    private IfitGlobalEnableService service;

    public QueryIfitEnableStateResponse queryNodeState(
        HttpContext context, QueryIfitEnableStateRequest request) throws ServiceException {
        String userCityName = CommonUtil.getUserCityName(context.getHttpServletRequest());
        return service.queryIfitEnableState(request, userCityName);
    }
}
