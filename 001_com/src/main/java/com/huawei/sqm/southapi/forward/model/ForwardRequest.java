/*
 * Builds the payload for a forwarded REST call. newForwardRequest passes the caller's key through
 * getFinalUrl, which either maps a known path to an operation name or accepts a whitelisted name
 * with an optional numeric suffix. It then wraps the method, the resolved name, the body and the
 * parameters in an InnerMsg and serialises that message as this request's JSON payload. The two
 * static tables are filled once, when the class loads, and are only read after that. Each instance
 * starts as synchronous, HTTPS and JSON, with a timeout value of 300.
 */
package com.huawei.sqm.southapi.forward.model;

import com.huawei.cloudsop.sqmipranservice.model.InnerMsg;
import com.huawei.sqm.southapi.forward.setting.RestForwardDefine;
import com.huawei.sqm.util.JsonUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 转发信息
 */
@Data
public class ForwardRequest {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForwardRequest.class);

    /**
     * Keys must match exactly as the caller passes them, placeholder text such as {taskId}
     * included. The mapped operation name is sent in place of the path.
     */
    private static Map<String, String> urlMap = new HashMap<>();

    /**
     * These operation names are accepted when the key is not in urlMap. getFinalUrl checks them
     * against the host part of the URL it composes.
     */
    private static Set<String> urlSet;

    private RestForwardDefine.InvokeMode invokeMode = RestForwardDefine.InvokeMode.SYNC_MODE;
    private String callbackPostUrl;
    private RestForwardDefine.RestProtocal protocol = RestForwardDefine.RestProtocal.HTTPS;
    private RestForwardDefine.ContentFormat format = RestForwardDefine.ContentFormat.JSON;
    private int defaultTimeout = 300;
    private String payload;

    static {
        urlMap.put("/rest/svc/sqm-network/v1/ifit/nodes/actions/node-id", "IFIT_ENABLE_NODE_ID");
        urlMap.put("/rest/svc/sqm-network/v1/ifit/nodes/actions/globaldeploy", "IFIT_ENABLE_GLOBADEPLOY");
        urlMap.put("/rest/svc/sqm-network/v1/ifit/nodes/actions/globalundeploy", "IFIT_DISABLE_GLOBADEPLOY");
        urlMap.put("/rest/svc/sqm-network/v1/ifit/nodes/subscribe-task", "IFIT_SUBSCRIBE_TASK");
        urlMap.put("/rest/svc/sqm-network/v1/ifit/nodes/{nodeid}/unsubscribe?instanceId={instanceId}",
                "IFIT_UNSUBSCRIBE_TASK");
        urlMap.put("/rest/svc/sqm-network/v1/ifit/nodes/subscribe-task/{taskId}", "IFIT_SUBSCRIBE_TASK_TESTS");
        urlMap.put("/rest/svc/sqm-network/v1/ifit/nodes/subscribe-task/{taskId}/result",
                "IFIT_SUBSCRIBE_TASK_RESULT");
        urlMap.put("/restconf/operations/huawei-nce-segment-routing-ipv6:query-locators-by-nes",
                "IFIT_QUERY_LOCATORS");
        urlMap.put("/rest/svc/sqm-network/v1/ifit/nodes/actions/deploy", "IFIT_DEPLOY");
        urlMap.put("/rest/svc/sqm-network/v1/ifit/nodes/actions/undeploy", "IFIT_UNDEPLOY");
        urlMap.put("/rest/svc/sqm-network/v1/ifit/nodes/actions/modify", "IFIT_MODIFY");

        urlMap.put("/rest/sqmipranservice/v1/drill-down/if-perf-and-overthr", "IFIT_GET_PORT_DATA");
        urlMap.put("/rest/anlyidn5gservice/v1/svc-history/datas/port", "VIP_PORT_DATA");
        urlMap.put("/rest/sqmipranservice/v1/nodeid/planinfo/list", "IFIT_NODE_ID_DATA");
        urlMap.put("/rest/operations/ifit/set-dynamicflow-measure", "IFIT_SET_MONITOR");
        urlMap.put("/rest/utrafficreportservice/v1/history/datas", "HISTORY_DATA");

        urlSet = new HashSet<>();
        urlSet.add("TWAMP_GET_SRC_TESTS_STATUS");
        urlSet.add("TWAMP_GET_REFLECTOR_STATUS");
        urlSet.add("Y1731_OPERATE_RESULT");
        urlSet.add("TWAMP_CREATE_SRC_TESTS");
        urlSet.add("TWAMP_CREATE_REFLECTOR");
        urlSet.add("Y1731_GET_OAM");
        urlSet.add("Y1731_ADD_MD");
        urlSet.add("Y1731_ADD_MA");
        urlSet.add("Y1731_ADD_MEP");
        urlSet.add("Y1731_ADD_RMEP");
        urlSet.add("Y1731_GET_OAM_MEASURE");
        urlSet.add("Y1731_ADD_MEASURE");
        urlSet.add("Y1731_ENABLE_MEASURE");
        urlSet.add("Y1731_START_OAM_MEASURE");
        urlSet.add("Y1731_DELETE_OAM_MEASURE");
        urlSet.add("Y1731_ADD_PERF_INSTANCE");
        urlSet.add("Y1731_DELETE");
        urlSet.add("TWAMP_DELETE_SRC_TESTS");
        urlSet.add("TWAMP_DELETE_REFLECTOR");
    }

    public ForwardRequest(String payload) {
        this(payload, RestForwardDefine.ContentFormat.JSON);
    }

    /**
     * The format passed here replaces the JSON default set on the field.
     */
    public ForwardRequest(String payload, RestForwardDefine.ContentFormat format) {
        this.payload = payload;
        this.format = format;
    }

    /**
     * Returns null, not an exception, when getFinalUrl rejects the key, so callers must check for
     * null. The InnerMsg format is always JSON, whatever format the request itself carries.
     */
    public static <T> ForwardRequest newForwardRequest(RestForwardDefine.RestMethod method, String url, T object,
        Map<String, String> param) {
        String finalUrl = getFinalUrl(url);
        ForwardRequest request = null;
        if (StringUtils.isNotEmpty(finalUrl)) {
            InnerMsg msg = new InnerMsg();
            msg.setUrl(finalUrl);
            msg.setFormat(RestForwardDefine.ContentFormat.JSON.getValue());
            msg.setMethod(method.name());
            if (object != null) {
                // A String body counts as already-serialised text. Serialising it again would wrap
                // it in quotes as a JSON string. A null body leaves the payload unset.
                if (!(object instanceof String)) {
                    msg.setPayload(JsonUtil.toJson(object));
                } else {
                    msg.setPayload(object.toString());
                }
            }
            msg.setValues(param);
            // The whole InnerMsg becomes the payload, not just the body. It goes through the
            // one-argument constructor, so the format is JSON.
            request = new ForwardRequest(JsonUtil.toJson(msg));
        }

        return request;
    }

    /**
     * 已知路径映射为操作名；否则仅接受白名单内的操作名，且路径为空或为数字，非法时返回空串
     */
    private static String getFinalUrl(String opKey) {
        if (urlMap.containsKey(opKey)) {
            return urlMap.get(opKey);
        } else {
            String composedUrl = MessageFormat.format("http://{0}", opKey);

            try {
                URL url = new URL(composedUrl);

                if (!urlSet.contains(url.getHost())) {
                    LOGGER.error("illegal request path {}.", opKey);
                    return "";
                }

                String path = url.getPath();

                // A bare name such as "Y1731_DELETE" has an empty path and is returned unchanged.
                if (!StringUtils.isNotEmpty(path)) {
                    return opKey;
                }

                // substring(1) drops the leading slash, and only an all-digit remainder passes. So
                // "/42" is accepted, while "/4a2", "/42/x" and a lone "/" (empty remainder) are
                // rejected.
                boolean isNumberOrUuid = StringUtils.isNumeric(path.substring(1));

                if (isNumberOrUuid) {
                    return opKey;
                } else {
                    LOGGER.error("illegal request path {}, url is {}.", path, opKey);
                    return "";
                }
            } catch (MalformedURLException e) {
                // A key that URL cannot parse is rejected in the same way as the others, with an
                // empty string.
                LOGGER.error("illegal request url  {}, exception is {}.", opKey, e.getMessage());
                return "";
            }
        }
    }
}
