/*
 * Passes web requests about event-monitor views and tests on to REST endpoints under
 * /rest/svc/sqm_network/v1/eventmonitor through RestSender. The query methods return raw JSON
 * strings or parsed collections. They swallow ServiceException and return a fallback instead: an
 * empty string, "-1", null, or an empty list or map. startView, stopView and delView note in a
 * flag whether the call worked, then write an operation log either way. createTest converts the
 * web TestVo to the network TestVo and rejects CONTINUAL senders. It then runs the TestValidator
 * registered for the test type in validatorMap and posts the test. Each outcome queues per-device
 * log records on the shared static pool, which destroy shuts down when the container stops.
 */
package com.huawei.cloudsop.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranwebsite.delegate.EventmonitorTestServiceDelegate;
import com.huawei.cloudsop.sqmipranservice.model.EventMonitorTestDetail;
import com.syberel.sqmipranservice.model.OperationResult;
import com.huawei.cloudsop.sqmipranservice.model.TestVo;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.app.network.impl.TestValidator;
import com.syberel.app.network.impl.WriteOperLog;
import com.syberel.app.network.vo.TestLogVo;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.HttpContextUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class EventmonitorTestServiceDelegateImpl implements EventmonitorTestServiceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(EventmonitorTestServiceDelegateImpl.class);

    /**
     * 记录操作日志的线程池, 线程数10,
     */
    private static final ExecutorService OPERLOGEXE = SQMExecutors.newFixedThreadPool(10, "saveTestOperLog");

    /**
     * Maps each test type to its validator and starts empty. A type with no entry is posted
     * without validation rather than rejected.
     */
    private final ConcurrentMap<EnumTestType, TestValidator> validatorMap = new ConcurrentHashMap<>(0);

    /**
     * Merges into the existing map, so repeated calls add up and a later entry replaces the
     * validator for the same type. ConcurrentHashMap rejects null keys and values, so a map
     * holding them makes putAll throw NullPointerException.
     */
    public void setValidatorMap(final Map<EnumTestType, TestValidator> validatorMap) {
        this.validatorMap.putAll(validatorMap);
    }

    /**
     * 线程池关闭及资源释放
     */
    @PreDestroy
    public void destroy() {
        try {
            // shutdown stops new log tasks but lets queued ones finish. They get up to 60 seconds
            // before shutdownNow interrupts whatever is still running.
            OPERLOGEXE.shutdown();
            if (!OPERLOGEXE.awaitTermination(60L, TimeUnit.SECONDS)) {
                OPERLOGEXE.shutdownNow();
            }
        } catch (InterruptedException e) {
            LOGGER.error("awaitTermination interrupted");
            OPERLOGEXE.shutdownNow();
        }
    }

    @Override
    public void startView(HttpContext context, long viewId) throws ServiceException {
        // A failed PUT is logged and recorded here instead of being rethrown, so the caller sees
        // no exception but the operation log marks the action as failed.
        boolean isSuccess = true;
        Map<String, Object> param = new HashMap<>(0);
        try {
            RestSender.put("/rest/svc/sqm_network/v1/eventmonitor/start/" + viewId, param);
        } catch (ServiceException e) {
            LOGGER.error("startView error", e);
            isSuccess = false;
        }
        Locale loc = ResourceUtil.getRequestLocale();
        String operName = ResourceUtil.getMessage("com.syberel.app.network.startTwampTest", loc);
        String sourceName = ResourceUtil.getMessage("com.syberel.app.network.startTwampTest", loc);
        // Formatting with Locale.ROOT keeps the rendering of the view id independent of the user's
        // locale; only the template text is localized.
        String detailMsg =
                String.format(Locale.ROOT, ResourceUtil.getMessage("com.syberel.app.network.eventmonitorId", loc), viewId);
        OperLogUtils.writeLog(context, isSuccess, operName, sourceName, detailMsg);
    }

    @Override
    public void stopView(HttpContext context, long viewId) throws ServiceException {
        // Same flow as startView, using the stop endpoint and stop message keys.
        boolean isSuccess = true;
        Map<String, Object> param = new HashMap<>(0);
        try {
            RestSender.put("/rest/svc/sqm_network/v1/eventmonitor/stop/" + viewId, param);
        } catch (ServiceException e) {
            LOGGER.error("stopView error", e);
            isSuccess = false;
        }
        Locale loc = ResourceUtil.getRequestLocale();
        String operName = ResourceUtil.getMessage("com.syberel.app.network.stopTwampTest", loc);
        String sourceName = ResourceUtil.getMessage("com.syberel.app.network.stopTwampTest", loc);
        String detailMsg =
                String.format(Locale.ROOT, ResourceUtil.getMessage("com.syberel.app.network.eventmonitorId", loc), viewId);
        OperLogUtils.writeLog(context, isSuccess, operName, sourceName, detailMsg);
    }

    @Override
    public String getTestIdsByView(HttpContext context, long viewId) throws ServiceException {
        // viewId goes as a query parameter; an empty string stands for failure.
        Map<String, Object> param = new HashMap<>(0);
        param.put("viewId", viewId);
        try {
            return RestSender.get("/rest/svc/sqm_network/v1/eventmonitor/testIds", param);
        } catch (ServiceException e) {
            LOGGER.error("get getTestIdsByView error", e);
            return "";
        }
    }

    @Override
    public OperationResult createTest(HttpContext context, String testType, TestVo test) throws ServiceException {
        // valueOf throws IllegalArgumentException for an unknown name, and NullPointerException
        // for null, before any operation log is written.
        EnumTestType type = EnumTestType.valueOf(testType);
        com.huawei.sqm.network.vo.TestVo vo = convertVo(test);
        // Overrides any urls copied by convertVo, so the network service always gets the
        // event-monitor result path.
        vo.setUrls("/rest/svc/sqm_network/v1/eventmonitorresult/result");
        OperationResult opRst = new OperationResult();
        // Starts as a failure so that every early return reports failure unless a validator's own
        // result says otherwise.
        opRst.setSuccess(false);

        // Event-monitor tests must run on demand. A CONTINUAL test is refused and logged as failed
        // without reaching validation or the REST call.
        if (vo.getSenderType() == EnumSenderType.CONTINUAL) {
            String errorMsg = "the eventmonitor test must be ONDEMAND";
            LOGGER.error(errorMsg);
            opRst.setMsg(errorMsg);
            addOperLog(type.getName(), test, context, false);
            return opRst;
        }

        // Without a registered validator the test goes straight to the POST.
        TestValidator validator = validatorMap.get(type);
        if (null != validator) {
            try {
                // Checks run in order: source device, target device, then the whole test. The
                // first SqmException stops the rest.
                validator.validateSrcDevice(vo, context);
                validator.validateTargetDevice(vo, context);
                validator.validateCreateTest(vo);
                opRst.setSuccess(true);
            } catch (SqmException e) {
                // 校验没通过
                LOGGER.error("save {} error, validator fail.", type.getName(), e);
                addOperLog(type.getName(), test, context, false);
                // When the exception carries its own result, its success flag, args and message
                // are returned as is. Otherwise the caller gets a bare failure with no message.
                if (null != e.getOperResult()) {
                    // 直接使用校验的结果作为返回结果。
                    opRst.setSuccess(e.getOperResult().isSuccess());
                    opRst.setArgs(e.getOperResult().getArgs() == null ? null
                            : Arrays.asList(e.getOperResult().getArgs()));
                    opRst.setMsg(e.getOperResult().getMsg());
                }
                return opRst;
            }
        }

        try {
            // The path ends with the enum's toString(), whereas createImportTest appends name().
            com.huawei.sqm.common.OperationResult operRst =
                    RestSender.postParamWithBody("/rest/svc/sqm_network/v1/eventmonitor/tests/" + type, vo,
                            com.huawei.sqm.common.OperationResult.class);
            // The log entry is marked successful as soon as the POST returns, whatever success
            // flag the returned body holds.
            addOperLog(type.getName(), test, context, true);
            return convertRsp(operRst);
        } catch (ServiceException e) {
            LOGGER.error("save {} error", type, e);
            addOperLog(type.getName(), test, context, false);
            // A transport failure is returned as an unsuccessful result, not thrown.
            opRst.setSuccess(false);
            return opRst;
        }
    }

    /**
     * Copies between the two OperationResult types and wraps the args array as a list. A null
     * response gives a result with no fields set.
     */
    private OperationResult convertRsp(com.huawei.sqm.common.OperationResult operRst) {
        OperationResult opRst = new OperationResult();
        if (null != operRst) {
            opRst.setSuccess(operRst.isSuccess());
            opRst.setArgs(operRst.getArgs() == null ? null : Arrays.asList(operRst.getArgs()));
            opRst.setMsg(operRst.getMsg());
        }
        return opRst;
    }

    /**
     * A null test yields an empty network TestVo, whose null sender type is not CONTINUAL and so
     * passes the check in createTest.
     */
    private com.huawei.sqm.network.vo.TestVo convertVo(TestVo test) {
        com.huawei.sqm.network.vo.TestVo vo = new com.huawei.sqm.network.vo.TestVo();
        if (null != test) {
            vo.setNickName(test.getNickName());
            // Converts through the constant's name, for example ONDEMAND to "ONDEMAND" to
            // EnumSenderType.ONDEMAND. A null sender type becomes "null", and valueOf throws.
            vo.setSenderType(EnumSenderType.valueOf(test.getSenderType() + ""));
            vo.setTestExt(test.getTestExt());
            vo.setSrcDevices(test.getSrcDevices());
            vo.setTargetAdds(test.getTargetAdds());
            vo.setMonitorParams(test.getMonitorParams());
            vo.setCycTpId(test.getCycTpId());
            vo.setCycTpGroupList(test.getCycTpGroupList());
            vo.setUrls(test.getUrls());
        }
        return vo;
    }

    @Override
    public String getThresholds(HttpContext context, long viewId) throws ServiceException {
        // Threshold data for one view; an empty string stands for failure.
        Map<String, Object> param = new HashMap<>(0);
        param.put("viewId", viewId);
        try {
            return RestSender.get("/rest/svc/sqm_network/v1/eventmonitor/thresholds", param);
        } catch (ServiceException e) {
            LOGGER.error("get thresholds error", e);
            return "";
        }
    }

    @Override
    public String getUuidsByName(HttpContext context, long viewId) throws ServiceException {
        // Sends only viewId as the query parameter; an empty string stands for failure.
        Map<String, Object> param = new HashMap<>(0);
        param.put("viewId", viewId);
        try {
            return RestSender.get("/rest/svc/sqm_network/v1/eventmonitor/uuids", param);
        } catch (ServiceException e) {
            LOGGER.error("get getUuidsByName error", e);
            return "";
        }
    }

    @Override
    public String getEventMonitorByName(HttpContext context, String eventName) throws ServiceException {
        // Looks the view up by event name rather than id; an empty string stands for failure.
        Map<String, Object> param = new HashMap<>(0);
        param.put("eventName", eventName);
        try {
            return RestSender.get("/rest/svc/sqm_network/v1/eventmonitor/view", param);
        } catch (ServiceException e) {
            LOGGER.error("get getUuidsByName error", e);
            return "";
        }
    }

    @Override
    public String getViewById(HttpContext context, long viewId) throws ServiceException {
        // The view id is part of the path, so the parameter map stays empty.
        Map<String, Object> param = new HashMap<>(0);
        try {
            return RestSender.get("/rest/svc/sqm_network/v1/eventmonitor/view/" + viewId, param);
        } catch (ServiceException e) {
            LOGGER.error("getViewById", e);
            return "";
        }
    }

    @Override
    public void delView(HttpContext context, long viewId) throws ServiceException {
        // Same flow as startView: a DELETE, then the operation log with the delete message keys.
        boolean isSuccess = true;
        Map<String, Object> param = new HashMap<>(0);
        try {
            RestSender.delete("/rest/svc/sqm_network/v1/eventmonitor/view/" + viewId, param);
        } catch (ServiceException e) {
            LOGGER.error("delView error", e);
            isSuccess = false;
        }
        Locale loc = ResourceUtil.getRequestLocale();
        String operName = ResourceUtil.getMessage("com.syberel.app.network.deleteTwampTest", loc);
        String sourceName = ResourceUtil.getMessage("com.syberel.app.network.deleteTwampTest", loc);
        String detailMsg =
                String.format(Locale.ROOT, ResourceUtil.getMessage("com.syberel.app.network.eventmonitorId", loc), viewId);
        OperLogUtils.writeLog(context, isSuccess, operName, sourceName, detailMsg);
    }

    @Override
    public String getViewIdByFlow(HttpContext context, long flowViewID) throws ServiceException {
        // Unlike the other queries, failure returns "-1" rather than an empty string.
        Map<String, Object> param = new HashMap<>(0);
        param.put("flowViewID", flowViewID);
        try {
            return RestSender.get("/rest/svc/sqm_network/v1/eventmonitor/viewId", param);
        } catch (ServiceException e) {
            LOGGER.error("get getTestIdsByView error", e);
            return "-1";
        }
    }

    @Override
    public String getEventMonitors(HttpContext context) throws ServiceException {
        // Lists every view; an empty string stands for failure.
        Map<String, Object> param = new HashMap<>(0);
        try {
            return RestSender.get("/rest/svc/sqm_network/v1/eventmonitor/views", param);
        } catch (ServiceException e) {
            LOGGER.error("get eventMonitors error", e);
            return "";
        }
    }

    /**
     * Queues the operation-log work on OPERLOGEXE so the request thread does not wait for it.
     */
    private void addOperLog(String testType, TestVo vo, HttpContext context, boolean isSuccess) {
        // The locale is read on the calling thread before submission, so the task uses the
        // requester's locale. The HttpContext itself is only read inside the task.
        Locale loc = ResourceUtil.getRequestLocale();
        OPERLOGEXE.execute(() -> {
            String localAddress = HttpContextUtil.getLoginAddress(context);
            String userName = HttpContextUtil.getUserName(context);
            // The message key is built from the test type name, for example
            // "com.syberel.app.network.create" plus the name.
            String operName = ResourceUtil.getMessage("com.syberel.app.network.create" + testType, loc);
            String actionName = ResourceUtil.getMessage("com.syberel.app.network.save", loc);
            // Writes one record per source and target pair. Two sources and three targets give six
            // records, and an empty list on either side gives none. A null list fails the task on
            // the pool thread, and the caller never sees the error.
            for (Map<String, String> srcDevice : vo.getSrcDevices()) {
                for (Map<String, String> targetAdd : vo.getTargetAdds()) {
                    TestLogVo tLogvo = new TestLogVo();
                    tLogvo.setNickName(vo.getNickName());
                    // Converts the web sender enum by constant name, so the two enums must share
                    // constant names.
                    tLogvo.setSenderType(EnumSenderType.valueOf(vo.getSenderType().name()));
                    tLogvo.setSrcDeviceName(srcDevice.get("srcDeviceName"));
                    tLogvo.setSrcDeviceIFName(srcDevice.get("srcDeviceIFName"));
                    tLogvo.setSourceAddress(srcDevice.get("sourceAddress"));
                    tLogvo.setTargetName(targetAdd.get("targetName"));
                    tLogvo.setTargetAddress(targetAdd.get("targetAddress"));
                    Map<String, String> paraMap = new HashMap<>(0);
                    paraMap.put("successed", String.valueOf(isSuccess));
                    paraMap.put("operName", operName);
                    paraMap.put("actionName", actionName);
                    paraMap.put("testType", testType);
                    // 根据周期与TP类型来判断是否是大流量操作
                    boolean isBigFlow =
                              testType.equals(EnumTestType.TWAMP.getName())
                            && TestVo.SenderTypeEnum.ONDEMAND == vo.getSenderType()
                            && "ZERO_POINT_ONE".equals(vo.getTestExt().get("twampPeriod"));
                    tLogvo.setBigFlow(isBigFlow);
                    LOGGER.info("tLogvo:{}", tLogvo);
                    WriteOperLog.addOperationLog(localAddress, userName, paraMap, tLogvo);
                }
            }
        });
    }

    @Override
    public String getCustomizeInfo(HttpContext context, long flowViewID) throws ServiceException {
        try {
            // Passes null instead of a parameter map, and returns null on failure, not an empty
            // string.
            return RestSender.get("/rest/svc/sqm_network/v1/eventmonitor/customize/" + flowViewID, null);
        } catch (ServiceException e) {
            LOGGER.error("getCustomizeInfo error! flowViewID = {}", flowViewID, e);
            return null;
        }
    }

    @Override
    public List<EventMonitorTestDetail> getNodebAttachedTests(HttpContext context
            , long viewId, String nodebInvId) throws ServiceException {
        // Starts as an empty list so a failed request still returns a non-null result.
        List<EventMonitorTestDetail> results = new ArrayList<>(0);
        String result = null;
        try {
            Map<String, Object> param = new HashMap<>(0);
            param.put("viewId", viewId);
            param.put("nodebInvId", nodebInvId);
            result = RestSender.get("/rest/svc/sqm_network/v1/eventmonitor/nodebAttachedTests", param);
            // The template with List and EventMonitorTestDetail describes the target type, a List
            // of EventMonitorTestDetail, for JsonUtil.
            results = JsonUtil.fromJson(result, "{0}<{1}>",
                    List.class, EventMonitorTestDetail.class);
            LOGGER.error("reuslt :{}", result);
        } catch (ServiceException e) {
            LOGGER.error("getNodebAttachedTests error.", e);
        }
        return results;
    }

    @Override
    public Map<String, Boolean> queryImportIem(HttpContext context, String eventName) throws ServiceException {
        Map<String, Object> param = new HashMap<>(0);
        param.put("eventName", eventName);

        // Starts as an empty map so a failed request returns no entries rather than null.
        Map<String, Boolean> results = new HashMap<>(0);
        try {
            String result = RestSender.get("/rest/svc/sqm_network/v1/eventmonitor/query/importIem", param);
            // Parsed as a map from String keys to Boolean values.
            results = JsonUtil.fromJson(result, "{0}<{1},{2}>",
                    Map.class,String.class, Boolean.class);

        } catch (ServiceException e) {
            LOGGER.error("get import IEM info error", e);
        }
        return results;
    }

    @Override
    public OperationResult createImportTest(HttpContext context, String testType, TestVo test) throws ServiceException {
        // The web TestVo is sent unchanged. There is no convertVo, sender-type check, validation
        // or operation log here, unlike createTest.
        EnumTestType type = EnumTestType.valueOf(testType);
        OperationResult opRst = new OperationResult();
        // Returned only when the POST throws; otherwise the remote result goes back as is.
        opRst.setSuccess(false);
        LOGGER.warn("****** get import event info is {}", JsonUtil.toJson(test));
        try {
            // The path ends with the enum's name(), not its display name.
            return RestSender.postParamWithBody("/rest/svc/sqm_network/v1/eventmonitor/import/tests/" + type.name(), test,
                    OperationResult.class);
        } catch (ServiceException e) {
            LOGGER.error("save {} error", type.getName(), e);
            if (!opRst.getSuccess()) {
                LOGGER.error("Create import IEM failed, testType is {}, testVo is {}", type.getName(), JsonUtil.toJson(test));
            }
            return opRst;
        }
    }
}
