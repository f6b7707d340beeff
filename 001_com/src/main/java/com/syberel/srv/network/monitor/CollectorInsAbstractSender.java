/*
 * Splits a monitor-instance request into chunks, posts each chunk to the collector through one
 * relay REST endpoint on a background pool, and turns each reply into per-resource failure results
 * for the caller's listener. send queues a single task. That task runs splitInstanceReq, then
 * getUrl, send2Collector and parseRsp for each chunk, hands each chunk's result to the listener
 * and calls finish once at the end. Subclasses supply the collector URL, the operation type string
 * and the error code that means the operation already took effect. parseRsp does not count that
 * code as a failure. The pool and the chunk size are static, read once from a properties file and
 * shared by every subclass.
 */
package com.syberel.srv.network.monitor;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.ResOperResult;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.platform.inv.EnumResType;
import com.huawei.sqm.util.FileProperties;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.cbb.common.async.IResultListener;
import com.syberel.srv.network.monitor.model.collector.DeviceInfo;
import com.syberel.srv.network.monitor.model.collector.EmsInstanceRequest;
import com.syberel.srv.network.monitor.model.collector.EmsInstanceResponse;
import com.syberel.srv.network.monitor.model.collector.Instance;
import com.syberel.srv.network.monitor.model.collector.InstanceResp;
import com.syberel.srv.network.monitor.model.collector.LegacyReqParamModel;
import com.utraffic.cbb.common.exception.UTrafficRuntimeException;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.sdk.json.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CollectorInsAbstractSender {
    /**
     * Maps collector error codes to result keys. It is read only by parseRsp, and each sender
     * instance loads its own copy.
     */
    private final FileProperties collectorErrorCodeMapping =
            new FileProperties("module/sqm_srv_network/com.syberel.srv.network/config/monitor/collectorErrorCode.properties");

    /**
     * Error code in a per-resource reply meaning the operation had already taken effect. parseRsp
     * skips such entries the same way it skips code 0.
     */
    protected abstract int getDoneErrorCode();

    /**
     * Collector URL for the resource type. sendRequestToGateway carries it inside the relay
     * request body; it is not the HTTP target itself.
     */
    protected abstract String getUrl(EnumResType resType);

    /**
     * Operation type string sent in the relay body beside the URL.
     */
    protected abstract String getOperationType();

    /**
     * Static, so the create and delete senders share one pool. It is sized by sendThreadNum
     * (default 2) when the class loads.
     */
    private static final ExecutorService DEPLOY_EXEC;

    private static final Logger LOGGER = LoggerFactory.getLogger(CollectorInsAbstractSender.class);

    private static final int SEND_THREAD_NUM_DEFAULT = 2;

    private static final int MAX_RES_SIZE_PER_REQUEST_DEFAULT = 1000;

    /**
     * Upper bound on instances per chunk, set from maxResSizePerRequest in the static block,
     * default 1000.
     */
    private static int maxResSizePerRequest = MAX_RES_SIZE_PER_REQUEST_DEFAULT;

    static {
        FileProperties collectSenderProperties = new FileProperties(
                "module/sqm_srv_network/com.syberel.srv.network/config/monitor/collectorInsSender.properties");
        // Each setting falls back to its default constant when the properties file gives no value.
        int sendThreadNum = collectSenderProperties.getInt("sendThreadNum", SEND_THREAD_NUM_DEFAULT);
        maxResSizePerRequest = collectSenderProperties.getInt("maxResSizePerRequest", MAX_RES_SIZE_PER_REQUEST_DEFAULT);

        DEPLOY_EXEC = SQMExecutors.newFixedThreadPool(sendThreadNum, "colInvSender");
    }

    /**
     * 拆分请求参数并异步发送
     */
    public void send(final EmsInstanceRequest instanceReq, final EnumResType resType,
            final IResultListener<EmsInstanceRequest, ResOperResult<String>> callback) {
        // The whole split, send and parse loop runs on the pool, so send returns at once and
        // results reach the caller only through callback.
        DEPLOY_EXEC.execute(new Runnable() {
            @Override
            public void run() {
                // 按最大资源数对资源实例进行拆分
                Collection<EmsInstanceRequest> instanceReqs = splitInstanceReq(instanceReq);
                // Chunks are sent one after another on this pool thread. Each chunk's result goes
                // to the listener before the next chunk is sent, so a slow reply delays every
                // later chunk.
                for (EmsInstanceRequest tmpInstanceReq : instanceReqs) {
                    String url = getUrl(resType);
                    EmsInstanceResponse rsp = send2Collector(tmpInstanceReq, url);
                    LOGGER.warn("response={}", JsonUtil.toJson(rsp));
                    ResOperResult<String> tmpResOperResult = parseRsp(rsp, tmpInstanceReq);
                    callback.addOperResult(tmpInstanceReq, tmpResOperResult);
                }
                // Called once, after the last chunk, so the listener can treat it as the end of
                // the whole request.
                callback.finish();
            }
        });
    }

    /**
     * <解析结果返回>
     * 
     */
    private ResOperResult<String> parseRsp(EmsInstanceResponse rsp, EmsInstanceRequest req) {
        ResOperResult<String> resOperResult = new ResOperResult<String>();
        // IDs of all resources in the chunk, used only when the whole chunk must be marked failed
        // at once.
        List<String> dsrcResIDs = new ArrayList<String>(req.getInstance().size());
        for (Instance instance : req.getInstance()) {
            dsrcResIDs.add(instance.getEmsResId());
        }
        if (null == rsp) {
            resOperResult.addResult(dsrcResIDs, false, "collectorNoRsp");
            LOGGER.error("rps is null. Invalid or no response from Gateway!!");
            return resOperResult;
        }
        // Entries with code 0 or the done code add nothing, so the returned result holds entries
        // only for resources that failed.
        List<InstanceResp> resRsps = rsp.getFailure();
        // There are no per-resource entries but the top-level code is nonzero, so every resource
        // in the chunk is marked failed. An empty body leaves the -1 preset from send2Collector,
        // which lands here.
        if (CollectionUtils.isEmpty(resRsps) && 0 != rsp.getErrorCode()) {
            resOperResult.addResult(dsrcResIDs, false, "collectorReqParaInvalid");
            LOGGER.error("resRsp is empty, Precreate failed. req invalid or device not exist");
            return resOperResult;
        }
        // For the create sender this is 5. A reply entry with code 5 is then logged as a warning
        // and not counted as failed.
        int doneErrorCode = getDoneErrorCode();
        for (InstanceResp resRsp : resRsps) {
            int errorCode = resRsp.getErrorCode();
            if (0 == errorCode) {
                continue;
            }
            if (doneErrorCode == errorCode) {
                LOGGER.warn("res oper has done.errorCode={},{}", errorCode, resRsp.getEmsResId());
                continue;
            }
            else {
                LOGGER.error("res oper error.errorCode={}({}),{}", errorCode,
                        collectorErrorCodeMapping.getValue(errorCode, "collectorUnknownError"), resRsp.getEmsResId());
                // Each failed resource is recorded under its own ID, with the key mapped from its
                // code and collectorUnknownError given as the default.
                resOperResult.addResult(resRsp.getEmsResId(), false,
                        collectorErrorCodeMapping.getValue(errorCode, "collectorUnknownError"));
            }
        }
        return resOperResult;
    }

    /**
     * <发送消息到Collector>
     * 
     */
    private EmsInstanceResponse send2Collector(EmsInstanceRequest emsInstanceRequest, String url) {
        // Set only when no exception was thrown, so the end log shows whether the call completed.
        boolean success = false;
        // Preset to -1 so that an empty body still yields a response that parseRsp treats as a
        // whole-request failure. A failed send returns null, which parseRsp reports as no response.
        EmsInstanceResponse emsInstanceResponse = new EmsInstanceResponse();
        emsInstanceResponse.setErrorCode(-1);
        String rsp = null;
        long startTime = System.currentTimeMillis();
        try {
            LOGGER.warn("send2Collector start, url={},req={}", url, emsInstanceRequest);
            // Serialization runs inside the try, so a JSON failure is handled like a failed send
            // and yields null.
            String req = JSONParser.create().writeValueAsString(emsInstanceRequest);
            rsp = sendRequestToGateway(url, getOperationType(), req);
            if (StringUtils.isNotEmpty(rsp)) {
                emsInstanceResponse = JSONParser.create().readValue(rsp, EmsInstanceResponse.class);
            }
            success = true;
        }
        catch (IOException | UTrafficRuntimeException | ServiceException e) {
            LOGGER.error("send2Collector failed.", e);
            emsInstanceResponse = null;
        }
        finally {
            // Runs on both paths and logs the elapsed milliseconds with the raw body, which is
            // still null if the send threw.
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn("send2Collector end, success={}, use time:{}(ms), rsp:{}", success,
                        (System.currentTimeMillis() - startTime), rsp);
            }
        }
        return emsInstanceResponse;
    }

    /**
     * Wraps the collector URL, operation type and JSON body in a POST descriptor and posts it to
     * one fixed relay path, so every subclass goes through the same endpoint. The reply body comes
     * back as a raw string.
     */
    private String sendRequestToGateway(String url, String operationType, String jsonString) throws IOException, ServiceException {
        // **开始调用restclient发送请求**
        LegacyReqParamModel legacyReqParamModel = new LegacyReqParamModel("POST", url, operationType, jsonString);
        String rsp = RestSender.postParamWithBody("/rest/legacyprovision/pm/instance", legacyReqParamModel, String.class);
        return rsp;
    }

    /**
     * 按最大资源数对资源实例进行拆分
     */
    private Collection<EmsInstanceRequest> splitInstanceReq(EmsInstanceRequest oldInstanceReq) {

        List<EmsInstanceRequest> instanceReqs = new ArrayList<EmsInstanceRequest>();
        List<Instance> instances = oldInstanceReq.getInstance();
        int instanceSize = instances.size();
        // A request at or under the limit is passed through unchanged with its own NE set. With
        // the default 1000, a request of 1000 instances stays one request.
        if (instanceSize <= maxResSizePerRequest) {
            instanceReqs.add(oldInstanceReq);
            return instanceReqs;
        }

        // 存放每条资源对应的资源信息
        Map<Long, DeviceInfo> neId2DevInfo = new HashMap<Long, DeviceInfo>();
        Set<DeviceInfo> deviceInfos = oldInstanceReq.getNe();
        for (DeviceInfo deviceInfo : deviceInfos) {
            neId2DevInfo.put(deviceInfo.getNeId().longValue(), deviceInfo);
        }

        // 拆分资源实例
        Long period = oldInstanceReq.getPeriod();
        int monitorStatus = oldInstanceReq.getMonitorStatus();
        List<Long> indiList = oldInstanceReq.getIndiList();
        int instanceCount = 0;
        Iterator<Instance> it = instances.iterator();
        EmsInstanceRequest tmpInstanceReq = new EmsInstanceRequest();
        while (it.hasNext()) {
            Instance tmpInstance = it.next();
            // A new chunk starts whenever the count is a multiple of the limit. With limit 1000
            // and 2500 instances, chunks start at counts 0, 1000 and 2000 and hold 1000, 1000 and
            // 500 instances, each with the original period, monitor status and indicator list.
            if (instanceCount % maxResSizePerRequest == 0) {
                tmpInstanceReq = new EmsInstanceRequest();
                tmpInstanceReq.setPeriod(period);
                tmpInstanceReq.setMonitorStatus(monitorStatus);
                tmpInstanceReq.setIndiList(indiList);
                instanceReqs.add(tmpInstanceReq);
            }
            instanceCount++;
            tmpInstanceReq.addInstance(tmpInstance);
            DeviceInfo tmpDeviceInfo = neId2DevInfo.get(tmpInstance.getEmsNeId());
            // An instance whose NE has no device info is still sent in its chunk, just without a
            // matching NE entry.
            if (tmpDeviceInfo == null) {
                LOGGER.error("miss deviceInfo. emsNeId={}", tmpInstance.getEmsNeId());
                continue;
            }
            tmpInstanceReq.addNe(tmpDeviceInfo);
        }
        return instanceReqs;
    }
}
