/*
 * Posts a string body to a REST URL through HttpRestClient and returns the response text, logging
 * request and response under the caller's label.
 */
package com.syberel.ifit.util;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.analyzer.util.restful.HttpRestClient;

import org.apache.commons.lang3.StringUtils;

public final class RestUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestUtil.class);

    private RestUtil() {

    }

    public static String postReq(String fun, String url, String param) {
        // An empty or null body skips the HTTP call entirely.
        if (StringUtils.isEmpty(param)) {
            return StringUtils.EMPTY;
        }
        try {
            LOGGER.warn("{},post Req:{}", fun, param);
            final String result = HttpRestClient.postParamWithBody(url, param, String.class);
            LOGGER.warn("{},post Resp:{}", fun, result);
            return result;
        } catch (AnlyServiceException e) {
            // Service errors are logged with their HTTP code and turn into an empty-string result,
            // so callers see no exception.
            LOGGER.error("postReq error,httpCode:{},", e.getHttpCode(), e);
        }
        return "";
    }
}
