/*
 * Asks the analysis-diagnosis REST service for the KPI training task status and wraps the integer
 * it gets back in a KpiTrainRsp. A ServiceException is logged and turned into an empty response
 * rather than thrown.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.sqmipranservice.delegate.KpitrainServiceDelegate;
import com.syberel.sqmipranservice.model.KpiTrainRsp;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class KpitrainServiceDelegateImpl implements KpitrainServiceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(KpitrainServiceDelegateImpl.class);

    /**
     * 获取KPI知识训练状态
     *
     * @param httpContext httpContext
     * @return KpitrainStatus
     */
    @Override
    public KpiTrainRsp getKpitrainStatus(HttpContext httpContext) {
        try {
            final String url = "/rest/anlydiagnoseservice/v1/kpitrain/gettask";
            // The task status comes back as a bare Integer, and no request parameters are sent.
            Integer taskStatus = RestSender.get(url, Collections.emptyMap(), Integer.class);
            KpiTrainRsp kpiTrainRsp = new KpiTrainRsp();
            kpiTrainRsp.setStatus(taskStatus);
            return kpiTrainRsp;
        } catch (ServiceException e) {
            LOGGER.error("AnlyDiagnoseService is not started!");
        }
        // Reached only after a ServiceException, so the response carries no status set by this
        // method.
        return new KpiTrainRsp();
    }
}
