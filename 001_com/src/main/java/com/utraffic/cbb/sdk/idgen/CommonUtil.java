package com.utraffic.cbb.sdk.idgen;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks of REST answers.
 */
public final class CommonUtil {
    /**
     * shared log of the REST callers
     */
    public static final Logger logger = LoggerFactory.getLogger(CommonUtil.class);

    private CommonUtil() {
    }

    /**
     * the answer must be there and successful
     *
     * @param url called path
     * @param response answer
     * @throws ServiceException no answer or a status outside 2xx
     */
    public static void checkResponse(String url, RestfulResponse response) throws ServiceException {
        if (response == null) {
            throw new ServiceException("no response from " + url);
        }
        if (response.getStatus() / 100 != 2) {
            logger.error("request {} failed, status {}", url, response.getStatus());
            throw new ServiceException("request " + url + " failed, status " + response.getStatus());
        }
    }
}
