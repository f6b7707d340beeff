/*
 * Serves two monitoring counts, each read from its own DAO, one as a JSON string and one as a
 * typed response.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.ifit.config.dao.Srv6VpnMonitorDao;
import com.syberel.ifit.config.dao.VllMonitorInfoDao;
import com.syberel.sqmipranservice.delegate.IfitCountServiceDelegate;
import com.syberel.sqmipranservice.model.QueryCountResponse;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * counts service impl.
 *
 */
@Component
public class IfitCountServiceDelegateImpl implements IfitCountServiceDelegate {

    @Autowired
    private Srv6VpnMonitorDao srv6VpnMonitorDao;

    @Autowired
    private VllMonitorInfoDao vllMonitorInfoDao;

    @Override
    public String getIfitMonitorCount(HttpContext context)
        throws ServiceException {
        // The count is put into a map as a string, so 5 is returned as {"counts":"5"}.
        Integer counts = srv6VpnMonitorDao.querySrv6MonitorsCounts();
        Map<String, String> res = new HashMap<>();
        res.put("counts", counts.toString());
        return JsonUtil.toJson(res);
    }

    @Override
    public QueryCountResponse getIfitVllCount(HttpContext context)
        throws ServiceException {
        // The VLL count is returned as an Integer field of QueryCountResponse instead of as a JSON
        // string.
        Integer count = vllMonitorInfoDao.queryVllMonitorCount();
        final QueryCountResponse queryCountResponse = new QueryCountResponse();
        queryCountResponse.setCount(count);
        return queryCountResponse;
    }
}
