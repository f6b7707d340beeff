/*
 * Sends a JSON POST through the shared MultiRestClient instance and turns the reply into a
 * ResultInfo. postToNeMgr serialises the request map and passes the Optional response to
 * getMultiResponseDetail. When that check yields a detail with a non-empty body, the body is
 * parsed; otherwise an empty ResultInfo is built.
 */
package com.syberel.ifit.config.util;

import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.u2020.u2020ipcommon.multirest.MultiRestClient;
import com.huawei.u2020.u2020ipcommon.multirest.model.MethodEnum;
import com.huawei.u2020.u2020ipcommon.multirest.model.Response;
import com.huawei.u2020.u2020ipcommon.multirest.model.ResponseDetail;
import com.syberel.ifit.config.pool.model.ResultInfo;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public final class MultiRestUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(MultiRestUtil.class);

    /**
     * ResponseDetail中表示请求成功的HTTP状态码
     */
    private static final int HTTP_CODE_OK = 200;

    private MultiRestUtil() {
    }

    /**
     * 校验multirest turbo消息是否转发成功，如果成功则返回ResponseDetail，否则返回null
     *
     * @param optionalResponse multirest响应
     * @return ResponseDetail
     */
    public static ResponseDetail getMultiResponseDetail(Optional<Response> optionalResponse) {
        // A response is accepted only when its top-level status is 0, it holds exactly one detail,
        // and that detail has status 200; an empty Optional, zero or several details, or any other
        // code gives null.
        return optionalResponse.filter(response -> response.getStatus() == 0)
            .filter(response -> CollectionUtils.isNotEmpty(response.getDetails()))
            .filter(response -> response.getDetails().size() == 1)
            .map(response -> response.getDetails().get(0))
            .filter(responseDetail -> responseDetail.getStatus() == HTTP_CODE_OK)
            .orElse(null);
    }

    public static ResultInfo postToNeMgr(String url, String serverId, Map<?, ?> reqData) {

        Optional<Response> response = MultiRestClient.INSTANCE.syncSendSpecifiedRest(MethodEnum.POST,
            url, serverId, JsonUtil.toJson(reqData), false);

        LOGGER.info("Resp from {} is {}", url, JsonUtil.toJson(response.orElse(null)));

        ResponseDetail responseDetail = MultiRestUtil.getMultiResponseDetail(response);
        // A null detail and an empty body both take the fallback below.
        if (responseDetail != null && !StringUtils.isEmpty(responseDetail.getResponseContent())) {
            LOGGER.warn("Resp is {}", JsonUtil.toJson(responseDetail));
            return JsonUtil.fromJson(responseDetail.getResponseContent(), ResultInfo.class);
        }
        LOGGER.error("Response is empty!");

        // This fallback returns a new object rather than null.
        return new ResultInfo();
    }
}
