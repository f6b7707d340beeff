/*
 * Fetches a license record by category and id from the platform license REST service and returns
 * it as a LicRsp. On ServiceException it logs the id and returns an empty LicRsp, so callers do
 * not receive that exception.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.common.tokenhelper.util.URIPathUtil;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.sqmipranservice.delegate.LicenseSrvDelegate;
import com.syberel.sqmipranservice.model.LicRsp;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class LicenseSrvDelegateImpl implements LicenseSrvDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseSrvDelegateImpl.class);

    /**
     * 获取license
     *
     * @param httpContext httpContext
     * @param category License的归属分类
     * @param id License的标识
     * @return LicRsp
     */
    @Override
    public LicRsp getLicense(HttpContext httpContext, String category, String id) {
        try {
            String url = "/rest/plat/license/v1/{}/{}";
            // URIPathUtil fills the two {} placeholders from category and id before the GET is
            // sent.
            url = URIPathUtil.getUrl(url, new String[]{category, id});
            return RestSender.get(url, Collections.emptyMap(), LicRsp.class);
        } catch (ServiceException e) {
            // The guard skips building the concatenated message when error logging is off.
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("get license error:" + id);
            }
        }
        return new LicRsp();
    }
}
