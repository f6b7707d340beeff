/*
 * Submits network test tasks to a remote test manager and handles what follows each save:
 * buffering on-demand RTP tests, writing a server log line, and queuing per-peer operation-log
 * records on a ten-thread pool. saveTest drives that sequence, and its result object flows into
 * the RTP buffer step, the log line and the async log task in that order. The other static helpers
 * fetch threshold templates by test type and check a template id against them. They also convert
 * request objects into string maps, stamp the source device type, read a test back, and parse a
 * request body into a map unless its URI is one of three bodiless operations.
 */
package com.syberel.app.network.impl;

import com.alibaba.fastjson.JSON;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.OperationResult;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.util.CodecUtils;
import com.huawei.sqm.util.SpringUtils;
import com.syberel.app.network.vo.TestLogVo;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.HttpContextUtil;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.pubbean.threshold.ThresholdTemplate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.commons.io.LineIterator;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * tWAMP测试工具类
 *
 */
public final class TestUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(TestUtils.class);

    /**
     * Key shared by source and target maps; when a source carries a non-empty value, only targets
     * with the same value are logged for it.
     */
    private static final String LINK_SERVICE_ID = "linkServiceID";

    /**
     * Fixed pool of ten threads, shared by every saveTest call, that writes operation logs off the
     * request thread.
     */
    private static final ExecutorService OPERLOGEXE = SQMExecutors.newFixedThreadPool(10, "saveTestOperLog");

    /**
     * Maps a test type to the resource type code sent when querying threshold templates;
     * getThroholdTemplates rejects a type with no entry, so only TWAMP and ICMPJITTER are
     * supported.
     */
    private static final Map<EnumTestType, Integer> RESOURCEMAP = new HashMap<>(0);

    /**
     * Request URIs for which readPayLoad returns an empty map without reading the request body.
     */
    private static final List<String> SIMPLEST_NORTH_URIS = Arrays.asList(
            "/restconf/v1/operations/huawei-nce-common-oam-insights:stop-testcases",
            "/restconf/v1/operations/huawei-nce-common-oam-insights:start-testcases",
            "/restconf/v1/operations/huawei-nce-common-oam-insights:delete-testcases");

    /**
     * Value sent as the thresholdType query parameter in getThroholdTemplates.
     */
    private static final String THRESHOLDTYPE_ALARM = "1";

    static {
        RESOURCEMAP.put(EnumTestType.TWAMP, 3020);
        RESOURCEMAP.put(EnumTestType.ICMPJITTER, 3030);
    }

    private TestUtils() {

    }

    /**
     * Returns the remote result. On a ServiceException it returns an OperationResult with no
     * message, whose success flag is true only if the exception message mentions TimeoutException;
     * an exception message containing "java.util.concurrent.TimeoutException" thus yields success
     * true. Logging and the async operation log run in both cases.
     */
    public static OperationResult saveTest(EnumTestType testType, TestVo vo, HttpContext context) {
        OperationResult operResult = new OperationResult();
        // Starting from failure means a ServiceException other than a timeout leaves the result
        // failed.
        operResult.setSuccess(false);
        try {
            // 北向按需任务，需要设置资源服务器接收地址
            if (vo.getSenderType() == EnumSenderType.ONDEMAND && StringUtils.isEmpty(vo.getUrls())) {
                vo.setUrls("/rest/app/sqm_network/v1/rtp/result");
            }

            operResult = RestSender
                    .postParamWithBody("/rest/svc/sqm_network/v1/testmgr/tests/" + testType, vo, OperationResult.class);
            addRtpTest2Buff(testType, vo, operResult);
        } catch (ServiceException e) {
            LOGGER.error("save {} error", testType, e);
            // TimeoutException为超时异常
            boolean isTimeout = String.valueOf(e.getMessage()).contains("TimeoutException");
            operResult.setSuccess(isTimeout);
        }
        logWrite(testType, vo, operResult);
        // Queued last, once the result is final, because the task captures its success flag.
        excuteThreadPool(testType, vo, context, operResult);
        return operResult;
    }

    private static void excuteThreadPool(EnumTestType testType, TestVo vo, HttpContext context, OperationResult operResult) {
        // Read on the calling thread before queuing, so the pool task uses this request's address,
        // user, result and locale rather than reading them later.
        final String localAddress = HttpContextUtil.getLoginAddress(context);
        final String userName = HttpContextUtil.getUserName(context);
        boolean isSuccessedLog = operResult.getSuccess();
        Locale loc = ResourceUtil.getRequestLocale();
        OPERLOGEXE.execute(() -> {
            String testTypeStr = testType.getName();
            String operName =
                    ResourceUtil.getMessage("com.syberel.app.network.create" + testTypeStr, loc);
            String actionName = ResourceUtil.getMessage("com.syberel.app.network.save", loc);
            // 写入操作日志
            for (Map<String, String> srcDevice : vo.getSrcDevices()) {
                for (Map<String, String> targetAdd : vo.getTargetAdds()) {
                    // Example: a source with linkServiceID "A" and targets with "A" and "B" logs
                    // only the "A" pair; a source with no or empty linkServiceID is paired with
                    // every target.
                    if (!StringUtils.isEmpty(srcDevice.get(LINK_SERVICE_ID)) && !srcDevice.get(LINK_SERVICE_ID).equals(
                            targetAdd.get(LINK_SERVICE_ID))) {
                        continue;
                    }
                    TestLogVo testLogVo = new TestLogVo();
                    testLogVo.setNickName(vo.getNickName());
                    testLogVo.setSenderType(vo.getSenderType());
                    testLogVo.setSrcDeviceName(srcDevice.get("srcDeviceName"));
                    testLogVo.setSrcDeviceIFName(srcDevice.get("srcDeviceIFName"));
                    testLogVo.setSourceAddress(srcDevice.get("sourceAddress"));
                    testLogVo.setTargetName(targetAdd.get("targetName"));
                    testLogVo.setTargetAddress(targetAdd.get("targetAddress"));
                    Map<String, String> paraMap = new HashMap<>(0);
                    paraMap.put("successed", String.valueOf(isSuccessedLog));
                    paraMap.put("operName", operName);
                    paraMap.put("actionName", actionName);
                    paraMap.put("testType", testTypeStr);
                    // Set only for on-demand TWAMP tests whose test extension has twampPeriod
                    // equal to ZERO_POINT_ONE.
                    boolean isBigFlow = (testType == EnumTestType.TWAMP) && (vo.getSenderType() == EnumSenderType.ONDEMAND) &&
                            "ZERO_POINT_ONE".equals(vo.getTestExt().get("twampPeriod"));
                    testLogVo.setBigFlow(isBigFlow);
                    WriteOperLog.addOperationLog(localAddress, userName, paraMap, testLogVo);
                }
            }
        });
    }

    private static void logWrite(EnumTestType testType, TestVo vo, OperationResult operResult) {
        if (operResult.getSuccess()) {
            LOGGER.info("save {} success, TestVo = {}", testType, JsonUtil.toJson(vo));
        } else {
            LOGGER.error("save {} failed, TestVo = {}", testType, JsonUtil.toJson(vo));
        }
    }

    /**
     * Registers a successfully saved on-demand test with the RTPService bean. The message is
     * parsed as a JSON array of long ids and only the first is used, so "[42,43]" registers id 42.
     * Non-on-demand tests, failed or null results, and an empty array add nothing.
     */
    private static void addRtpTest2Buff(EnumTestType testType, TestVo vo, OperationResult operResult) {
        // 非按需任务，不需要添加
        if (vo.getSenderType() != EnumSenderType.ONDEMAND) {
            return;
        }
        // 保存失败，不需要添加
        if (operResultIsNull(operResult) || !operResult.getSuccess()) {
            return;
        }
        long[] ids = JsonUtil.fromJson(operResult.getMsg(), long[].class);
        if (ArrayUtils.isNotEmpty(ids)) {
            RTPService rtpService = SpringUtils.getBean(RTPService.class);
            rtpService.addTest(testType, ids[0]);
        }
    }

    private static boolean operResultIsNull(OperationResult operResult) {
        return operResult == null;
    }

    /**
     * Always checks against the TWAMP templates, whatever test type is being saved; an unknown id
     * throws SqmException only when at least one template came back.
     */
    public static void validateThresholdTemplate(String thresholdTemplateId) {
        if (StringUtils.isEmpty(thresholdTemplateId)) {
            // 阈值模板未设置,不用校验
            return;
        }
        // getThroholdTemplates never returns null; an unsupported type, a failed query or an
        // empty template set yields an empty list, and the check is skipped.
        List<ThresholdTemplate> templates = getThroholdTemplates(EnumTestType.TWAMP);
        if (templates == null || templates.isEmpty()) {
            // 阈值模板为空，不用校验
            return;
        }
        boolean isMatch = false;
        for (ThresholdTemplate temp : templates) {
            if (thresholdTemplateId.equals(temp.getTemplateId())) {
                isMatch = true;
                break;
            }
        }
        if (!isMatch) {
            // 校验失败
            throw new SqmException("no match ThresholdTemplate");
        }

    }

    /**
     * Sends the RESOURCEMAP code and THRESHOLDTYPE_ALARM as query parameters and returns the
     * templates as a new modifiable list. An unsupported type, a ServiceException or a null
     * response each give an immutable empty list.
     */
    public static List<ThresholdTemplate> getThroholdTemplates(EnumTestType testType) {
        if (RESOURCEMAP.get(testType) == null) {
            LOGGER.error("not support threshold ,testType:{}", testType);
            return Collections.emptyList();
        }

        Map<String, Object> param = new HashMap<>(16);
        param.put("type", RESOURCEMAP.get(testType));
        param.put("thresholdType", THRESHOLDTYPE_ALARM);
        ThresholdTemplate[] thresholdTemplates = null;
        try {
            thresholdTemplates = RestSender
                    .get("/rest/utraffic/svc-alarm/v1/templatethresholdinfo/getalltemp", param, ThresholdTemplate[].class);
        } catch (ServiceException e) {
            LOGGER.error("get threshold error", e);
            return Collections.emptyList();
        }
        if (thresholdTemplates == null) {
            // 响应不成功
            return Collections.emptyList();
        }
        //解析数据
        List<ThresholdTemplate> templates = new ArrayList<>(thresholdTemplates.length);
        templates.addAll(Arrays.asList(thresholdTemplates));
        return templates;
    }

    public static List<Map<String, String>> objs2List(List objs) {
        // A peer list the request leaves out (null, as the open-API OAM test cases send them) has no peers.
        if (objs == null) {
            return new ArrayList<>(0);
        }
        List<Map<String, String>> list = new ArrayList<>(objs.size());
        for (Object obj : objs) {
            list.add(obj2Map(obj));
        }
        return list;
    }

    /**
     * Round-trips the object through JSON into a string-keyed map, drops entries whose value is
     * null, and stores every other value as its toString passed through CodecUtils.decode.
     */
    public static Map<String, String> obj2Map(Object obj) {
        Map<String, Object> temp = JsonUtil.fromJson(JsonUtil.toJson(obj), "{0}<{1},{2}>",
                new Class[]{Map.class, String.class, Object.class});
        Map<String, String> map = new HashMap<>(0);
        for (Map.Entry<String, Object> entry : temp.entrySet()) {
            if (entry.getValue() != null) {
                map.put(entry.getKey(), CodecUtils.decode(entry.getValue().toString()));
            }
        }
        return map;
    }

    /**
     * Writes the enum name into every source map under srcDeviceType, the key that
     * TestValidator.getSrcDeviceType reads back with valueOf.
     */
    public static void setSrcDeviceType(TestVo vo, EnumProbeClass srcType) {
        for (Map<String, String> src : vo.getSrcDevices()) {
            src.put("srcDeviceType", srcType.toString());
        }
    }

    /**
     * Returns the raw response body for the test at the type-and-id path, or an empty string when
     * the call throws ServiceException.
     */
    public static String getTest(EnumTestType testType, long id) {
        try {
            return RestSender.get("/rest/svc/sqm_network/v1/testmgr/tests/" + testType + "/" + id, null);
        } catch (ServiceException e) {
            LOGGER.error("getTest error", e);
            return "";
        }
    }

    /**
     * Body lines are joined without separators before fastjson parses them into a map; an
     * IOException is logged and the method returns null.
     */
    static Map<String, String> readPayLoad(HttpContext context) {
        // For these three operations the body stream is never read.
        if (SIMPLEST_NORTH_URIS.contains(context.getHttpServletRequest().getRequestURI())) {
            return Collections.emptyMap();
        }
        Map<String, String> map = null;
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(context.getHttpServletRequest().getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder(0);
            LineIterator lineIterator = new LineIterator(br);
            while (lineIterator.hasNext()) {
                String line = lineIterator.next();
                sb.append(line);
            }
            String params = sb.toString();
            map = JSON.parseObject(params, Map.class);
        } catch (IOException e) {
            LOGGER.error("read data error!");
        }

        return map;
    }


    /**
     * True only for an exact, case-sensitive match of one of the two template names.
     */
    public static boolean judgeNeOrService(String templateName) {
        return Arrays.asList("TWAMP-L3VPN", "TWAMP-IGPLink").contains(templateName);
    }


}
