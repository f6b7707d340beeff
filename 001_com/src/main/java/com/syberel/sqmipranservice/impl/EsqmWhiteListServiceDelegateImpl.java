/*
 * Handles the whitelist REST operations: querying whitelists, IP prefixes or device infos,
 * creating a whitelist, deleting whitelists by name and deleting a device info by id. Each method
 * does light input handling here, such as URL decoding and JSON parsing, validation or splitting
 * names. It then hands the work to EsqmWhiteListServiceImpl and returns that service's JSON
 * string. Most input errors are answered with a JSON FAIL status instead of an exception.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.syberel.ifit.config.service.impl.EsqmWhiteListServiceImpl;
import com.syberel.ifit.config.util.EsqmWhiteListChecker;
import com.syberel.sqmipranservice.delegate.EsqmWhiteListServiceDelegate;
import com.syberel.sqmipranservice.model.WhiteListCreateResp;
import com.syberel.sqmipranservice.model.WhiteListDeleteResp;
import com.syberel.sqmipranservice.model.WhiteListQueryReq;
import com.syberel.sqmipranservice.model.WhiteListReq;
import com.syberel.sqmipranservice.model.WhiteListResp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EsqmWhiteListServiceDelegateImpl implements EsqmWhiteListServiceDelegate {
    private static final OssLog LOGGER = OssLogFactory.getLogger(EsqmWhiteListServiceDelegateImpl.class);

    @Autowired
    private EsqmWhiteListServiceImpl esqmWhiteListServiceImpl;

    @Override
    public String queryWhiteLists(HttpContext context, String queryReqStr) throws ServiceException {
        // A blank request gets an empty string, not a JSON error object.
        if (StringUtils.isBlank(queryReqStr)) {
            LOGGER.error("queryReqStr cannot be null");
            return "";
        }
        LOGGER.warn("queryWhiteLists req={}", queryReqStr);
        String reqStr = "";
        try {
            // The query arrives as URL-encoded JSON. URLDecoder throws IllegalArgumentException on
            // a malformed percent escape, which lands in the catch below.
            reqStr = URLDecoder.decode(queryReqStr, "UTF-8");
            WhiteListQueryReq queryReq = JsonUtils.fromJson(reqStr, WhiteListQueryReq.class);
            // The query object type selects which service lookup runs; any other value yields an
            // empty string.
            switch (queryReq.getQueryObject()) {
                case WHITELIST:
                    return esqmWhiteListServiceImpl.getWhiteLists(context, queryReq);
                case IPPREFIX:
                    return esqmWhiteListServiceImpl.getIPPrefixes(context, queryReq);
                case DEVICEINFO:
                    return esqmWhiteListServiceImpl.getDeviceInfos(context, queryReq);
                default:
                    return "";
            }
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            LOGGER.warn("reqStr is not valid");
            WhiteListResp resp = new WhiteListResp();
            resp.setStatus(WhiteListResp.StatusEnum.FAIL);
            resp.setErrMsg("params is not valid");
            return JsonUtils.toJson(resp);
        }
    }

    @Override
    public String createWhiteList(HttpContext context, WhiteListReq whiteListReq) throws ServiceException {
        try {
            // Validation runs before any service call; a rejected request returns FAIL with the
            // checker's message and nothing is created.
            EsqmWhiteListChecker.check(whiteListReq);
        } catch (AnlyServiceException ex) {
            WhiteListCreateResp resp = new WhiteListCreateResp();
            resp.setStatus(WhiteListCreateResp.StatusEnum.FAIL);
            resp.setErrMsg(ex.getMessage());
            return JsonUtils.toJson(resp);
        }
        return esqmWhiteListServiceImpl.createWhiteList(context, whiteListReq);
    }

    @Override
    public String deleteWhiteLists(HttpContext context, String whiteListNames) throws ServiceException {
        LOGGER.warn("deleteWhiteLists req={}", whiteListNames);
        // String.split drops trailing empty strings. So "a,b" gives two names, "," or ",," gives
        // an empty array and takes the else branch, and an empty string gives one empty name.
        String[] whitelistNameArr = whiteListNames.split(",");
        if (whitelistNameArr.length > 0) {
            return esqmWhiteListServiceImpl.deleteWhiteList(context, whitelistNameArr);
        } else {
            // Nothing to delete is reported as SUCCESS with a total of zero.
            WhiteListDeleteResp resp = new WhiteListDeleteResp();
            resp.setStatus(WhiteListDeleteResp.StatusEnum.SUCCESS);
            resp.setTotalNum(0l);
            return JsonUtils.toJson(resp);
        }
    }

    @Override
    public String deleteDeviceInfo(HttpContext context, String id) throws ServiceException {
        // Argument order differs from the other service calls: id first, then context.
        return esqmWhiteListServiceImpl.deleteDeviceInfoById(id, context);
    }
}
