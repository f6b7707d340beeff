/*
 * Reports whether any node configuration has deploy state "SUCCESS", as an existence flag of 1 or
 * 0.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.ifit.config.dao.NodeCfgStateDao;
import com.syberel.sqmipranservice.delegate.KpiInstanceServiceDelegate;
import com.syberel.sqmipranservice.model.KpiInstanceRsp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Get instance status interface
 */
@Component
public class KpiInstanceServiceDelegateImpl implements KpiInstanceServiceDelegate {

    private static final String SUCCESS = "SUCCESS";

    @Autowired
    private NodeCfgStateDao nodeCfgStateDao;

    @Override
    public KpiInstanceRsp getKpiInstanceRsp(HttpContext context) throws ServiceException {
        KpiInstanceRsp kpiInstanceRsp = new KpiInstanceRsp();
        // Only whether the count is above zero matters. For example, a count of 3 gives existence
        // 1, and a count of 0 gives 0.
        long count = nodeCfgStateDao.countByDeployState(SUCCESS);
        if (count > 0) {
            kpiInstanceRsp.setExistence(1L);
        } else {
            kpiInstanceRsp.setExistence(0L);
        }
        return kpiInstanceRsp;
    }

}
