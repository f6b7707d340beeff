/*
 * Answers a monitor-instance count request with a JSON object holding a single total field. Only
 * the ip_ifit feature is counted, through NodebFlowMonitorIfcDao. Every other feature name,
 * including null, yields -1.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.syberel.ifit.config.dao.NodebFlowMonitorIfcDao;
import com.syberel.sqmipranservice.delegate.IFitInstanceManagementDelegate;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IFitInstanceManagementDelegateImpl implements IFitInstanceManagementDelegate {

    private static final Logger LOGGER = OssLogFactory.getLogger(IFitInstanceManagementDelegateImpl.class);

    private static final String RESULT_TOTAL = "total";

    @Autowired
    private NodebFlowMonitorIfcDao nodebFlowMonitorIfcDao;

    @Override
    public String getMonitorInstanceCount(HttpContext context, String feature) throws ServiceException {
        // -1 stays as the answer for any feature other than ip_ifit, which keeps it distinct from
        // a real count of zero.
        long count = -1L;
        // Comparing from the literal side lets a null feature fall through to -1 without an
        // exception.
        if ("ip_ifit".equals(feature)) {
            // 计算单个ifit的监测实例个数
            count = nodebFlowMonitorIfcDao.queryMonitorIfcsCount();
        }

        Map<String, Long> result = new HashMap<>();
        result.put(RESULT_TOTAL, count);
        LOGGER.warn("getMonitorInstanceCount feature:{},count:{}", feature, count);
        // Example: ip_ifit with 12 monitored interfaces serialises a total of 12; an unknown
        // feature serialises a total of -1.
        return JsonUtils.toJson(result);
    }
}
