/*
 * Passes overview statistics requests to OverViewServce: the press NodeB ratio map is serialized
 * to JSON here, the cause statistics map is returned unchanged, and the NodeB statistics arrive
 * already as a string.
 */
package com.syberel.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.app.topo.impl.OverViewServce;
import com.syberel.sqmipranwebsite.delegate.OverviewResourceDelegate;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * OverviewResourceDelegateImpl to get statistic...
 */
@Component
public class OverviewResourceDelegateImpl implements OverviewResourceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(OverviewResourceDelegateImpl.class);

    @Autowired
    private OverViewServce overViewServce;

    @Override
    public String getPressNodebRatio(HttpContext httpContext, int period, long startTime)
        throws ServiceException {
        // The begin and end log lines around the service call carry startTime and period, so the
        // pair can be matched in the logs.
        LOGGER.info("[begin]-{}: get press nodeb ratio with period_ {}", startTime, period);
        Map<String, Object> result = overViewServce.queryPressNodebRatio(httpContext, period, startTime);
        LOGGER.info("[end]-{}: get press nodeb ratio with period_ {}", startTime, period);
        return JsonUtil.toJson(result);
    }

    @Override
    public Map<String, List<Object>> getCauseStatistics(HttpContext httpContext, int period, long startTime,
        long endTime, String reasonType) throws ServiceException {
        // httpContext is not passed on; period, the time range and reasonType go to the service as
        // received.
        return overViewServce.getIpInfStatistics(period, startTime, endTime, reasonType);
    }

    @Override
    public String getNodebStatistics(HttpContext httpContext, int period, long startTime) throws ServiceException {
        LOGGER.warn("[begin]-{}: get nodeb statistics with period {}", startTime, period);
        // The service receives httpContext and returns the final response string, so no
        // serialization happens here.
        String result = overViewServce.getNodebStatistics(httpContext, period, startTime);
        LOGGER.warn("[end]-{}: get nodeb statistics with period {}", startTime, period);
        return result;
    }
}
