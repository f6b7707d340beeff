/*
 * Relays a REST call to a controller through a connector and wraps the connector's reply as a
 * ForwardResponse. invoke checks the arguments and times doInvoke. doInvoke looks up the
 * controller by id, fetches the connector URL on every call, builds a MessageRequest and posts it.
 * The reply's code and body become the result's ret and msg, and its format is copied from the
 * request.
 */
package com.huawei.sqm.southapi.forward.service;

import com.alibaba.fastjson.JSON;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.sqm.southapi.forward.model.ConnectorReturnData;
import com.huawei.sqm.southapi.forward.model.ForwardParam;
import com.huawei.sqm.southapi.forward.model.ForwardRequest;
import com.huawei.sqm.southapi.forward.model.ForwardResponse;
import com.huawei.sqm.southapi.forward.model.MessageRequest;
import com.huawei.sqm.southapi.forward.model.MessageResponse;
import com.huawei.sqm.southapi.forward.setting.RestForwardDefine.ContentFormat;
import com.huawei.sqm.southapi.forward.setting.RestForwardDefine.HeaderField;
import com.huawei.sqm.southapi.forward.setting.RestForwardDefine.RestMethod;
import com.huawei.sqm.southapi.forward.setting.UrlDefine;
import com.huawei.sqm.southapi.qry.model.SystemInstance;
import com.huawei.sqm.southapi.qry.service.ControllerQryService;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IES RestForwardService
 *
 */
public final class RestForwardService {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestForwardService.class);

    /**
     * Calls that take longer than 5000 ms are logged as a warning; a call of exactly 5000 ms is
     * not.
     */
    private static final long WARN_USE_TIME = 5 * 1000L;

    /**
     * 5 * 60 * 1000 = 300000, passed as the timeout of the post to the connector.
     */
    private static final int TIME_OUT = 5 * 60 * 1000;

    /**
     * Substituted into the connector lookup URL and also set as the message protocol, so the
     * lookup and the message agree.
     */
    private static final String REST_PROTOCOL = "REST";

    private RestForwardService() {}

    public static ForwardResponse invoke(RestMethod restMethod, String ctrlId, String url,
        ForwardRequest forwardRequest) throws ServiceException {
        // Any null or empty argument fails here, before the controller lookup or any network call.
        if (restMethod == null || StringUtils.isEmpty(ctrlId) || StringUtils.isEmpty(url) || forwardRequest == null) {
            throw new ServiceException("invalid params to doInvoke.");
        }
        return invoke(new ForwardParam(ctrlId, restMethod, url, forwardRequest));
    }

    /**
     * invoke
     *
     * @param forwardParam forwardParam
     * @return forward response
     * @throws ServiceException ServiceException
     */
    public static ForwardResponse invoke(@NonNull ForwardParam forwardParam) throws ServiceException {
        // The elapsed time covers the controller lookup, the connector URL query and the post
        // together. If doInvoke throws, no timing is logged.
        long beginTime = System.currentTimeMillis();
        ForwardResponse response = doInvoke(forwardParam);
        long useTime = System.currentTimeMillis() - beginTime;
        if (useTime > WARN_USE_TIME) {
            LOGGER.warn("[SOUTH_API_USE_TIME_WARN]: url {} use time {}ms", forwardParam.getUrl(), useTime);
        }
        return response;
    }

    private static ForwardResponse doInvoke(@NonNull ForwardParam forwardParam) throws ServiceException {
        SystemInstance systemInstance = ControllerQryService.qryController(forwardParam.getCtrlId());
        // An unknown ctrlId fails with the id in the message, before the connector is queried.
        if (systemInstance == null) {
            throw new ServiceException(String.format(Locale.ENGLISH, "not find controller. ctrlId %s",
                forwardParam.getCtrlId()));
        }

        // Queried on every call and never cached, so each request costs an extra round trip but
        // sees the current connector.
        String connectorUrl = qryConnectorUrl();

        MessageRequest messageRequest = buildMeassageRequest(forwardParam.getRestMethod(), forwardParam.getUrl(),
            forwardParam.getForwardRequest(), systemInstance);

        LOGGER.warn("invoke messageRequest {}", JsonUtil.toJson(messageRequest));
        RestfulParametes parametes = new RestfulParametes();
        parametes.putHttpContextHeader(HeaderField.CONTENT_TYPE_KEY, HeaderField.JSON_CONTENT_TYPE);
        parametes.setRawData(JsonUtil.toJson(messageRequest));

        MessageResponse response = RestSender.postParamWithBody(connectorUrl, messageRequest, MessageResponse.class,
            TIME_OUT);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.warn("invoke restMethod {} connectorUrl {} messageRequest {} response {}",
                forwardParam.getRestMethod(), connectorUrl, JsonUtil.toJson(messageRequest),
                JSON.toJSONString(response));
        }

        return buildForwardResponse(response, forwardParam.getForwardRequest());
    }

    private static String qryConnectorUrl() throws ServiceException {
        // After substitution the query ends in ?protocol=REST&serviceUrl=/v1/message.
        ConnectorReturnData returnData = RestSender
            .get(UrlDefine.QRY_CONNECTOR_URL.replace("{protocol}", REST_PROTOCOL), null, ConnectorReturnData.class);
        // A null reply, null data or an empty url all throw, and the reply is logged and included
        // in the exception text.
        if (returnData == null || returnData.getData() == null || StringUtils
            .isEmpty(returnData.getData().getUrl())) {
            LOGGER.warn("qryConnectorUrl faild. response {}", JSON.toJSONString(returnData));
            throw new ServiceException(
                String.format(Locale.ENGLISH, "invalid return connector url. returnData %s", JsonUtil.toJson(returnData)));
        }
        return returnData.getData().getUrl();
    }

    private static MessageRequest buildMeassageRequest(RestMethod restMethod, String url,
        ForwardRequest forwardRequest, SystemInstance systemInstance) {
        MessageRequest messageRequest = new MessageRequest();
        messageRequest.setNativeId(systemInstance.getNativeId());
        // The enum constant's name is sent, so POST becomes "POST".
        messageRequest.setMethod(restMethod.name());
        messageRequest.setUrl(url);
        // The wire values come from the enums: SYNC_MODE is sent as "sync", and the format below
        // is sent as "xml" or "json". Both are dereferenced, so forwardRequest must supply them.
        messageRequest.setInvokeMode(forwardRequest.getInvokeMode().getValue());
        // A null or empty callback URL is left unset rather than sent as empty.
        if (StringUtils.isNotEmpty(forwardRequest.getCallbackPostUrl())) {
            messageRequest.setCallbackPostUrl(forwardRequest.getCallbackPostUrl());
        }
        messageRequest.setFormat(forwardRequest.getFormat().getValue());
        messageRequest.setTimeout(String.valueOf(forwardRequest.getDefaultTimeout()));
        messageRequest.setProtocol(REST_PROTOCOL);
        // The headers are sent as a JSON string, not a map, and follow the request format.
        messageRequest.setHeaders(buildMessageHeader(forwardRequest.getFormat()));
        messageRequest.setPayload(forwardRequest.getPayload());

        return messageRequest;
    }

    private static String buildMessageHeader(ContentFormat contentFormat) {
        Map<String, String> header = new HashMap<>(2);

        // Only XML selects the XML headers; JSON and a null format both take the JSON branch.
        if (ContentFormat.XML == contentFormat) {
            header.put(HeaderField.CONTENT_TYPE_KEY, HeaderField.XML_CONTENT_TYPE);
            header.put(HeaderField.ACCEPT, HeaderField.XML_CONTENT_TYPE);

        } else {// Json default
            header.put(HeaderField.CONTENT_TYPE_KEY, HeaderField.JSON_CONTENT_TYPE);
            header.put(HeaderField.ACCEPT, HeaderField.JSON_CONTENT_TYPE);
        }

        // For JSON the result is an object with two keys, Content-Type and Accept, both set to
        // application/json.
        return JsonUtil.toJson(header);
    }

    private static ForwardResponse buildForwardResponse(MessageResponse messageResponse,
        ForwardRequest forwardRequest) {
        ForwardResponse forwardResponse = new ForwardResponse();
        // ret is the connector's response code, which ForwardResponseUtil.isSuccessMsg treats as
        // success when it is in the 200s.
        forwardResponse.setRet(messageResponse.getResponseCode());
        forwardResponse.setFormat(forwardRequest.getFormat());
        forwardResponse.setMsg(messageResponse.getResponse());

        return forwardResponse;
    }
}
