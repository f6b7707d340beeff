/*
 * Receives test results posted as JSON, deserializes them into the TestResult hierarchy and routes
 * them by runtime type. Trace results go to the trace calculator, while TWAMP and ICMP jitter
 * results go to the indicator fetcher. Any other result type is parsed and logged but not passed
 * on. The two collaborators are field-injected and can also be set through the setters.
 */
package com.syberel.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.common.TestResult;
import com.huawei.sqm.network.result.IcmpJitterTestResult;
import com.huawei.sqm.network.result.TraceTestResultDetail;
import com.huawei.sqm.network.result.TwampTestResult;
import com.syberel.app.topo.indicator.IndicatorFetcher;
import com.syberel.app.topo.path.TraceCaculator;
import com.syberel.sqmipranwebsite.delegate.RTPRestResourceDelegate;
import com.utraffic.cbb.common.util.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Class Name: RTPRestResourceDelegateImpl.
 */
@Component
public class RTPRestResourceDelegateImpl implements RTPRestResourceDelegate {
    /**
     * the Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RTPRestResourceDelegateImpl.class);

    /**
     * the TraceCaculator.
     */
    @Autowired
    private TraceCaculator traceCaculator;

    /**
     * Collects TWAMP and ICMP jitter results; trace results are routed elsewhere.
     */
    @Autowired
    private IndicatorFetcher indicatorFetcher;

    @Override
    public void receive(HttpContext context, String result) throws ServiceException {
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader(); // deserialize with this class's loader
        // The swap must come before parsing, and the finally block restores the previous loader
        // even if parsing throws, so the pooled request thread is left as it was found.
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
        TestResult testResult;
        try {
            testResult = JsonUtil.fromJson(result, TestResult.class);
        } finally {
            Thread.currentThread().setContextClassLoader(oldClassLoader);
        }
        // The raw payload is logged at warn level after parsing, so a payload that fails to parse
        // is not logged here.
        LOGGER.warn("[RTPResultResource] receive result : {} ", result);

        // The instanceof checks also skip a null result, because instanceof is false for null.
        if (testResult instanceof TraceTestResultDetail) {
            traceCaculator.addResult((TraceTestResultDetail) testResult);
        }
        //测试任务结果汇聚;
        if (testResult instanceof TwampTestResult || testResult instanceof IcmpJitterTestResult) {
            indicatorFetcher.addResult(testResult);
        }
    }

    /**
     * Setters allow the collaborators to be supplied without Spring injection, for example in
     * tests.
     */
    public void setTraceCaculator(TraceCaculator traceCaculator) {
        this.traceCaculator = traceCaculator;
    }
    public void setIndicatorFetcher(IndicatorFetcher indicatorFetcher) {
        this.indicatorFetcher = indicatorFetcher;
    }
}
