/*
 * Receives a test result as JSON, converts it to a TestResult and hands it to the RTP service,
 * keyed by the result's test type and test ID; a null body is logged and ignored.
 */
package com.huawei.cloudsop.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranwebsite.delegate.RTPRestServiceDelegate;
import com.huawei.sqm.common.TestResult;
import com.syberel.app.network.impl.RTPService;
import com.utraffic.cbb.common.util.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RTPRestServiceDelegateImpl implements RTPRestServiceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(RTPRestServiceDelegateImpl.class);

    @Autowired
    private RTPService rtpService;

    @Override
    public void receive(HttpContext context, String result) throws ServiceException {
        if (result == null) {
            LOGGER.error("result is null");
            return;
        }
        TestResult testResult = JsonUtil.fromJson(result, TestResult.class);
        // The raw body is logged only when info logging is enabled.
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("receive {}", result);
        }
        rtpService.addResult(testResult.getTestType(), testResult.getTestId(), testResult);
    }
}
