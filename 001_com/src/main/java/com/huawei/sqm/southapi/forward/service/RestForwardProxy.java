/*
 * Sends a POST to one fixed test-case action path on a controller through RestForwardService and
 * turns the returned message into the caller's type. The result is the responseContent field of
 * the message's JSON. A String target gets that text as is, and any other class is built from it
 * by JsonUtil.
 */
package com.huawei.sqm.southapi.forward.service;

import com.alibaba.fastjson.JSON;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.sqm.southapi.forward.model.ForwardRequest;
import com.huawei.sqm.southapi.forward.model.ForwardResponse;
import com.huawei.sqm.southapi.forward.setting.RestForwardDefine;
import com.utraffic.cbb.common.util.JsonUtil;

/**
 * Rest Forward Proxy
 *
 */
public final class RestForwardProxy {

    /**
     * Every request made here goes to this path; callers choose only the controller and the body.
     */
    private static final String NBI_URL = "/rest/v1/performance/testcases/action";

    private static final Logger LOGGER = LoggerFactory.getLogger(RestForwardProxy.class);

    private RestForwardProxy() {}

    /**
     * Forward Request
     *
     * @param ctrlId controller id
     * @param forwardReq forward request
     * @param responseClass class
     * @return response entity
     * @throws ServiceException ServiceException
     */
    public static <T> T forwardRequest(String ctrlId, ForwardRequest forwardReq, Class<T> responseClass)
        throws ServiceException {
        return handleRsp(
            RestForwardService.invoke(RestForwardDefine.RestMethod.POST, ctrlId,
                NBI_URL, forwardReq),
            responseClass);
    }

    private static <T> T handleRsp(ForwardResponse forwardResponse, Class<T> responseClass) {

        String response;
        String msg = forwardResponse.getMsg();
        if (msg != null && !msg.isEmpty()) {
            // The message is a JSON object whose responseContent field holds the actual body, and
            // its string form becomes the result.
            response = JSON.parseObject(forwardResponse.getMsg()).get("responseContent").toString();
        } else {
            LOGGER.error("the Response is empty");
            response = "";
        }
        // Compared by identity so that a String target skips JSON parsing; an empty message then
        // yields the empty string.
        if (responseClass == String.class) {
            return responseClass.cast(response);
        }
        return JsonUtil.fromJson(response, responseClass);
    }
}
