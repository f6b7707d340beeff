/*
 * Computes how many more trace-mode flows may be configured. The result is the licensed trace flow
 * spec minus the stored static interfaces in trace measure mode, minus the dynamic flow count
 * returned by the analysis model REST service.
 */
package com.syberel.ifit.config.pool.staticflow;

import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.analyzer.util.restful.HttpRestClient;
import com.syberel.ifit.config.dao.StaticFlowMonitorIfcDao;
import com.syberel.ifit.config.pool.TraceFlowSpecUtil;
import com.syberel.ifit.config.pool.staticflow.model.MeasureMode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * 获取流规格服务
 *
 */
@Service
public class PtnStaticFlowSpecService {
    private static final Logger LOGGER = LoggerFactory.getLogger(PtnStaticFlowSpecService.class);
    private static final String QUERY_DYNAMIC_FLOW_CNT_URL = "/rest/anlymodelservice/v1/automonitor/flow-count";

    @Autowired
    private StaticFlowMonitorIfcDao staticFlowMonitorIfcDao;

    /**
     * 获取剩余可用的trace流规格
     *
     * @return 可用流规格
     */
    public int getRemainTraceFlowSpec() {

        // Stays 0 if the REST call throws AnlyServiceException, so the remainder is then computed
        // without dynamic flows.
        int dynamicTraceFlowCount = 0;
        try {
            RestfulParametes param = new RestfulParametes();
            param.put("solution", "MobileCarrier");
            RestfulResponse restfulResponse = HttpRestClient.get(QUERY_DYNAMIC_FLOW_CNT_URL, param);
            // A null reply, or a status other than 200 or 202, returns 0 at once and reports no
            // room without consulting the license.
            if (restfulResponse == null) {
                LOGGER.warn("response is null, url：{}", QUERY_DYNAMIC_FLOW_CNT_URL);
                return 0;
            }
            if (restfulResponse.getStatus() != HttpStatus.OK.value()
                    && restfulResponse.getStatus() != HttpStatus.ACCEPTED.value()) {
                LOGGER.warn("HttpStatus is not 200 or 202.status:{}," + "responseContent：{}",
                        restfulResponse.getStatus(), restfulResponse.getResponseContent());
                return 0;
            }

            // The body must be a plain integer; any other content throws NumberFormatException,
            // which the catch below does not handle.
            dynamicTraceFlowCount = Integer.parseInt(restfulResponse.getResponseContent());
            LOGGER.info("get dynamic flow cnt :{}", dynamicTraceFlowCount);

        } catch (AnlyServiceException e) {
            LOGGER.error("get dynamic flow cnt error,httpCode:{},", e.getHttpCode(), e);
        }

        int lcsSpec = TraceFlowSpecUtil.get5GIfitTraceFlowSpecByLicense();
        int staticTraceFlowCount
                = staticFlowMonitorIfcDao.queryFlowIfcCountByMeasureMode(MeasureMode.TRACE.getMode());

        // Example: a spec of 1000 with 300 static and 200 dynamic flows gives 500; with 700 static
        // and 400 dynamic it gives -100, since nothing clamps the result.
        int remainSpec = lcsSpec - staticTraceFlowCount - dynamicTraceFlowCount;
        LOGGER.warn("getRemainTraceFlowSpec lcsSpec:{}, staticTraceFlowCount:{}, "
                        + "dynamicTraceFlowCount:{}, remainSpec:{}",
                lcsSpec, staticTraceFlowCount, dynamicTraceFlowCount, remainSpec);

        return remainSpec;
    }
}
