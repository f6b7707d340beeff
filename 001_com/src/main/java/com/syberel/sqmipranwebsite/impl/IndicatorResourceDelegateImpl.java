/*
 * Serves the indicator, link and device-uuid requests. getIndicator runs the indicator lookup on a
 * shared ten-thread pool and returns a uuid at once. The worker posts its result into MsgContainer
 * under that uuid, and progress later reads it back as JSON. getLink passes straight through to
 * the link fetcher. getUuids maps devices to uuids through a finder chosen by resource type. For
 * type 5007 it first turns the devices' port ids into laser ids through an inventory query. The
 * pool is shut down when the bean is destroyed.
 */
package com.syberel.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.uiframework.MsgContainer;
import com.huawei.sqm.util.CommonInvUtils;
import com.syberel.app.topo.indicator.IndicatorFetcher;
import com.syberel.app.topo.indicator.LinkIndicatorFetcher;
import com.syberel.app.topo.relatedres.ResFinderMap;
import com.syberel.app.topo.vo.Indicator;
import com.syberel.app.topo.vo.PathParamVo;
import com.syberel.sqmipranwebsite.delegate.IndicatorResourceDelegate;
import com.syberel.sqmipranwebsite.model.Dev;
import com.syberel.sqmipranwebsite.model.Devs;
import com.syberel.sqmipranwebsite.model.LinkIndicator;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.PreDestroy;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 获取插值指标、链路指标以及uuid选择链路实现类
 */

@Component
public class IndicatorResourceDelegateImpl implements IndicatorResourceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(IndicatorResourceDelegateImpl.class);

    private static final int MSG_PERCENT = 100;
    private static final int RES_5007 = 5007;
    /**
     * Every getIndicator call shares this pool, so at most ten lookups run at once and later ones
     * wait in its queue.
     */
    private final ExecutorService executor = SQMExecutors.newFixedThreadPool(10, "PathCalculator");

    @Autowired
    private IndicatorFetcher indicatorFetcher;

    @Autowired
    private ResFinderMap resFinderMap;

    @Autowired
    private LinkIndicatorFetcher linkIndicatorFetcher;

    /**
     * 预销毁
     */
    @PreDestroy
    public void preDestroy() {
        // shutdown stops new submissions, but tasks already submitted still run, so pending
        // indicator results can still be posted.
        executor.shutdown();
    }

    @Override
    public String progress(HttpContext context, String uuid) throws ServiceException {
        // Clients poll this after getIndicator, using the uuid it returned, to collect the
        // percent-and-text messages the worker posted.
        List<MsgContainer.ProgressInfo> msgs = MsgContainer.INSTANCE.getMsg(context, uuid);
        return JsonUtil.toJson(msgs);
    }

    /**
     * 获取插值指标
     *
     * @param context context
     * @param qryParam qryParam
     * @return String
     * @throws ServiceException ServiceException
     */
    @Override
    public String getIndicator(HttpContext context, String qryParam) throws ServiceException {
        LOGGER.warn("getIndicator qryParam = {} ", qryParam);
        PathParamVo vo = JsonUtil.fromJson(qryParam, PathParamVo.class);
        // The uuid and session id are read here, on the request thread, because the worker has
        // only these captured values to work from.
        String uuid = MsgContainer.INSTANCE.getUUID(context);
        final String sessionId = MsgContainer.INSTANCE.getSesseionId(context);
        final Future<?> future = executor.submit(() -> {
            // addMsg below takes no uuid, so the worker must first bind this session and uuid to
            // its own thread for the messages to reach the right entry.
            MsgContainer.INSTANCE.setThreadLocal(sessionId, uuid);
            Indicator indicator;
            try {
                indicator = indicatorFetcher.getIndicator(vo);
            } catch (RuntimeException e) {
                LOGGER.error("getIndicator failed", e);
                indicator = null;
            }
            if (indicator != null) {
                // Percent 100 together with the serialized indicator marks a finished lookup. A
                // failed lookup posts percent 0 with a fixed error text.
                MsgContainer.INSTANCE.addMsg(MSG_PERCENT, JsonUtil.toJson(indicator));
                LOGGER.warn("indicator :{}", JsonUtil.toJson(indicator));
            } else {
                MsgContainer.INSTANCE.addMsg(0, "getIndicator error");
            }
        });
        LOGGER.warn(" getIndicator uuid = {}, futrue = {} ", uuid, future);
        // Returns without waiting on the future; the result only arrives through progress. For
        // uuid "a1" the body is {"uuid":"a1"}.
        return String.format("{\"uuid\":\"%s\"}", uuid);
    }

    @Override
    public List<LinkIndicator> getLink(HttpContext context, long time, Devs devs) throws ServiceException {
        return linkIndicatorFetcher.getLink(time, devs);
    }

    /**
     * 获取设备uuid
     *
     * @param context context
     * @param resType resType
     * @param devs devs
     * @return List<String>
     * @throws ServiceException ServiceException
     */
    @Override
    public List<String> getUuids(HttpContext context, int resType, Devs devs) throws ServiceException {
        List<Dev> devList = devs.getDevs();
        // A missing or empty device list ends the call with an immutable empty list, and no finder
        // is consulted.
        if (CollectionUtils.isEmpty(devList)) {
            return Collections.emptyList();
        }

        List<String> uuidList = new ArrayList<>();
        // For 5007 the laser ids from the port lookup go first in the result, and the devices
        // reach the finder below with those port ids cleared.
        if (resType == RES_5007) {
            dealDevList(devList, uuidList);
        }

        LOGGER.warn("is not flexe port: {}", JsonUtil.toJson(devList));
        // The finder registered for resType supplies the remaining uuids, appended after any laser
        // ids.
        uuidList.addAll(resFinderMap.getResMap().get(resType).getUuids(devList));
        LOGGER.warn("deal result devList: {}", JsonUtil.toJson(uuidList));
        return uuidList;
    }

    /**
     * Collects every non-blank in and out port id, and sets each one it takes to null on the
     * caller's Dev objects. Example: devs (in "p1", out "p2") and (in "", out "p3") give
     * ["p1","p2","p3"]; the blank "" is left as it is.
     */
    private void dealDevList(List<Dev> devList, List<String> uuidList) {
        List<String> portIdList = new ArrayList<>();
        for (Dev dev : devList) {
            String inPortId = dev.getInPortId();
            String outPortId = dev.getOutPortId();
            if (StringUtils.isNotBlank(inPortId)) {
                portIdList.add(inPortId);
                dev.setInPortId(null);
            }

            if (StringUtils.isNotBlank(outPortId)) {
                portIdList.add(outPortId);
                dev.setOutPortId(null);
            }
        }

        transformPortIds(portIdList, uuidList);
    }

    private void transformPortIds(List<String> portIdList, List<String> uuidList) {
        String attrs = "uuid,laserIdList";
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put("uuid", portIdList);
        // Queries FlexEthInterface inventory for rows whose uuid is one of the port ids, asking
        // only for uuid and laserIdList.
        List<Map<String, Object>> datas = CommonInvUtils.getGPInv("FlexEthInterface", attrs, qryParas);
        if (CollectionUtils.isNotEmpty(datas)) {
            for (Map<String, Object> data : datas) {
                String laserIdList = MapUtils.getString(data, "laserIdList");
                if (StringUtils.isNotBlank(laserIdList)) {
                    // Splits on commas with no trimming or de-duplication. For example, "L1,L2"
                    // adds L1 and L2, while "L1, L2" adds "L1" and " L2".
                    uuidList.addAll(Arrays.asList(laserIdList.split(",")));
                }
            }
        }
    }

    /**
     * Replaces the autowired fetcher used by getIndicator tasks submitted afterwards.
     */
    public void setIndicatorFetcher(IndicatorFetcher indicatorFetcher) {
        this.indicatorFetcher = indicatorFetcher;
    }
}
