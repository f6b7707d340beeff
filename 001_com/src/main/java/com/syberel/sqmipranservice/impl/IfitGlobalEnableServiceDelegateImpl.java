/*
 * Serves iFIT enable-state queries after checking that no inventory-filter value exceeds 100
 * characters. A request that passes is sent, together with the user's city name taken from the
 * servlet request, to IfitGlobalEnableService.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.service.IfitGlobalEnableService;
import com.syberel.ifit.util.CommonUtil;
import com.syberel.sqmipranservice.delegate.IfitGlobalEnableServiceDelegate;
import com.syberel.sqmipranservice.model.FilterExpression;
import com.syberel.sqmipranservice.model.InventoryFilter;
import com.syberel.sqmipranservice.model.QueryIfitEnableStateRequest;
import com.syberel.sqmipranservice.model.QueryIfitEnableStateResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

@Component
public class IfitGlobalEnableServiceDelegateImpl implements IfitGlobalEnableServiceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(IfitGlobalEnableServiceDelegateImpl.class);
    private static final int PROPERTYNAME_MAX_LENGTH = 100;

    @Autowired
    private IfitGlobalEnableService service;

    @Override
    public QueryIfitEnableStateResponse queryIfitEnableState(
        HttpContext context, QueryIfitEnableStateRequest request)
        throws ServiceException {
        LOGGER.debug("Begin to objectQuery request = {}", JsonUtils.toJson(request));
        // Any overlong inData value rejects the whole request with ServiceException and status
        // 400, before the city lookup.
        if (checkInvFiler(request.getInventoryFilter())) {
            throw new ServiceException("parameter check failed!", HttpStatus.BAD_REQUEST.value());
        }
        String userCityName = CommonUtil.getUserCityName(context.getHttpServletRequest());
        return service.queryIfitEnableState(request, userCityName);
    }

    /**
     * Returns false for a null filter. Otherwise it returns true at the first inData string longer
     * than 100 characters in any expression, so a 101-character value fails the request.
     */
    private boolean checkInvFiler(InventoryFilter inventoryFilter) {
        if (inventoryFilter != null) {
            List<FilterExpression> filterExpressions =
                inventoryFilter.getFilterExpressions();
            for (FilterExpression expression : filterExpressions) {
                for (String string : expression.getInData()) {
                    if (string.length() > PROPERTYNAME_MAX_LENGTH) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
