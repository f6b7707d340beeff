/*
 * Handles one TWAMP test result posted as JSON. The result is parsed and handed to
 * NQAAlarmProcessor, then converted to Avro byte arrays by TwampResultAdaptor. The arrays are sent
 * through the SocketClientManager instance held by this bean. Alarm processing always runs before
 * the send, and the send is skipped when the conversion yields nothing.
 */
package com.huawei.cloudsop.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.delegate.EventMonitorResultResourceDelegate;
import com.huawei.sqm.network.result.TwampTestResult;
import com.syberel.cbb.caculator.active.NQAAlarmProcessor;
import com.syberel.cbb.caculator.active.TwampResultAdaptor;
import com.syberel.cbb.caculator.odae.socket.SocketClientManager;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class EventMonitorResultResourceDelegateImpl implements EventMonitorResultResourceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(EventMonitorResultResourceDelegateImpl.class);
    /**
     * Taken from SocketClientManager.getInstance when this bean is created, and reused for every
     * send.
     */
    private final SocketClientManager socketClientMgr = SocketClientManager.getInstance();
    @Autowired
    private NQAAlarmProcessor nqaAlarmProcessor;
    @Override
    public void receive(HttpContext httpContext, String str) throws ServiceException {
        TwampTestResult ret = JsonUtil.fromJson(str, TwampTestResult.class);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("receive {}", str);
        }
        // Wrapped in a one-element list because both the alarm processor and the adaptor take
        // lists.
        List<TwampTestResult> rets = Arrays.asList(ret);

        nqaAlarmProcessor.process(rets);
        List<byte[]> avros = new TwampResultAdaptor().pareAvro(rets);
        if (!CollectionUtils.isEmpty(avros)) {
            // The timing covers only the socket send, not the parsing or the alarm processing.
            long start = System.currentTimeMillis();
            socketClientMgr.sendBinaryData(avros);
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn("send data cost {} ms", System.currentTimeMillis() - start);
            }
        }
        LOGGER.warn("receive OK");
    }
}
