/*
 * Sends one request body to the east-side domain that owns a device and returns the typed result
 * list. Lombok's required-args constructor takes ownerId, innerUrl and req in that order and
 * rejects null for them. sendReqToDomain wraps req as JSON in an InnerMsg aimed at innerUrl and
 * forwards it to the URL found for the owner. It then unwraps the RestfulResponse and ProxyResult
 * layers to reach the result list. The success flag is set to true only once the forward call
 * succeeds.
 */
package com.syberel.y1731.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.sqmipranservice.model.InnerMsg;
import com.huawei.sqm.common.ProxyResult;
import com.syberel.y1731.model.OperationResult;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.mbbcbb.common.utils.TypeReferenceUtil;
import com.huawei.sqm.southapi.forward.model.ForwardRequest;
import com.huawei.sqm.southapi.forward.model.ForwardResponse;
import com.huawei.sqm.southapi.forward.service.RestForwardService;
import com.huawei.sqm.southapi.forward.setting.RestForwardDefine;
import com.huawei.sqm.southapi.forward.utils.ForwardResponseUtil;

import java.util.Collections;
import java.util.List;

import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * SQM域请求传输
 *
 * @param <D> 请求报文类型
 * @param <R> 结果类型
 **/
@Data
@RequiredArgsConstructor
public final class DomainQryHandle<D, R> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DomainQryHandle.class);

    /**
     * 东向设备ownerId
     */
    @NonNull
    private String ownerId;

    /**
     * url
     */
    @NonNull
    private String innerUrl;

    /**
     * 方法类型
     */
    private RestForwardDefine.RestMethod methodType = RestForwardDefine.RestMethod.POST;

    /**
     * 请求报文
     */
    @NonNull
    private D req;

    /**
     * 请求结论
     */
    private boolean success;

    /**
     * 发送Url路径到域
     *
     * @param cls 结果元素类型
     * @return 域返回的结果列表
     */
    public List<R> sendReqToDomain(Class<?> cls) {
        LOGGER.warn("Start Send Url:{}, ownerId is :{}, request body is :{}", innerUrl, ownerId, JsonUtil.toJson(req));
        // The outer forward URL is chosen by ownerId alone, while innerUrl travels inside the
        // payload.
        String url = DomainUrlUtils.getTestCaseUrlByOwnerIdAndMethodType(ownerId, RestForwardDefine.RestMethod.POST.name());
        InnerMsg innerMsg = new InnerMsg();
        innerMsg.setUrl(innerUrl);
        innerMsg.setMethod(RestForwardDefine.RestMethod.POST.name());
        innerMsg.setFormat(RestForwardDefine.ContentFormat.JSON.getValue());
        innerMsg.setPayload(JsonUtil.toJson(req));
        ForwardResponse forwardResponse;
        try {
            forwardResponse = RestForwardService.invoke(methodType, ownerId, url, new ForwardRequest(JsonUtil.toJson(innerMsg)));

            LOGGER.error("[sendReqToDomain] url:{} innerMsg:{}", innerUrl, JsonUtil.toJson(innerMsg));
        } catch (ServiceException e) {
            LOGGER.error("[Y.1731][sendReqToIPDomain]ownerId is {}, url is {}, methodType is {}, req is {}.Exception is {}.",
                ownerId, url, methodType, JsonUtil.toJson(req), e.getMessage());
            // A forwarding exception or a failed forward response returns an empty list and leaves
            // success unchanged, so callers can use success to tell a failed call from an empty
            // result.
            return Collections.emptyList();
        }
        LOGGER.warn("End Send Url:{}. ownerId {}, Response is:{}", innerUrl, ownerId, JsonUtil.toJson(forwardResponse));
        if (!ForwardResponseUtil.isSuccessMsg(forwardResponse)) {
            LOGGER.error("[Y.1731][sendReqToIPDomain]  Failed!");
            return Collections.emptyList();
        }
        setSuccess(true);
        // A successful response with an empty message still returns an empty list, but success
        // stays true.
        if (!StringUtils.isEmpty(forwardResponse.getMsg())) {
            RestfulResponse tempRsp = JsonUtil.fromJson(forwardResponse.getMsg(), RestfulResponse.class);
            // The response content is read as a ProxyResult whose result elements are parsed as
            // cls; R is not checked against cls, so they have to match.
            ProxyResult<OperationResult, R> result = TypeReferenceUtil.fromJson(tempRsp.getResponseContent(), ProxyResult.class,
                OperationResult.class, cls);
            return result.getRspResults();
        }
        return Collections.emptyList();
    }

}
