/*
 * Checks forwarded responses for an HTTP-style 2xx code and passes the body of a successful
 * response to a converter the caller supplies.
 */
package com.huawei.sqm.southapi.forward.utils;

import com.alibaba.fastjson.JSON;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.southapi.forward.model.ForwardResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ForwardResponseUtil
 *
 */
public final class ForwardResponseUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForwardResponseUtil.class);

    public static final int TIMEOUT = 300;

    private static final int ONE_HUNDRED = 100;

    private static final int TWO = 2;

    private ForwardResponseUtil() {
    }

    public static boolean isSuccessMsg(ForwardResponse forwardResponse) {
        // Integer division keeps the hundreds digit: 204 / 100 = 2 is a success, while 302 / 100 =
        // 3 and 199 / 100 = 1 are not. A null response is never a success.
        return forwardResponse != null && (forwardResponse.getRet() / ONE_HUNDRED) == TWO;
    }

    public static <T> T parseMsgBody(ForwardResponse forwardResponse, ConvertOperation convertOperation,
        Class<T> responseClass) throws ServiceException {
        // A non-2xx code or an empty body throws, so the converter only receives non-empty text
        // from a successful response.
        if (!isSuccessMsg(forwardResponse) || StringUtils.isEmpty(forwardResponse.getMsg())) {
            LOGGER.error("[Error]: parseMsgBody failed. forwardResponse {}.", JSON.toJSONString(forwardResponse));
            throw new ServiceException("qryDomainInfo failed.");
        }
        return convertOperation.convert(forwardResponse.getMsg(), responseClass);
    }

    /**
     * ConvertOperation
     */
    @FunctionalInterface
    public interface ConvertOperation {

        <T> T convert(String msg, Class<T> clazz) throws ServiceException;
    }

}
