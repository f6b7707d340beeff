/*
 * Looks up controller instances through the system-access REST service and logs each result as
 * JSON. qryAllController fetches the unpaged list filtered to the controller product.
 * qryController fetches one instance by id, except that the default system id is resolved by
 * product name. That name search goes through the full list.
 */
package com.huawei.sqm.southapi.qry.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.sqm.southapi.qry.model.ControllerConstant;
import com.huawei.sqm.southapi.qry.model.SystemInstance;
import com.huawei.sqm.southapi.qry.setting.UrlDefine;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ControllerQryService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ControllerQryService.class);

    private ControllerQryService() {
    }

    /**
     * Sends isGetPage=false, so the whole list comes back in one response rather than a page. The
     * result may be null or empty; callers must check.
     */
    public static List<SystemInstance> qryAllController() throws ServiceException {
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.put("isGetPage", String.valueOf(Boolean.FALSE));
        restfulParametes.put("product", "controller");

        List<SystemInstance> result = RestSender.get(UrlDefine.QRY_ALL_SYSTEM_INFO, restfulParametes,
                new TypeReference<List<SystemInstance>>() {
                });
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("qryController result {}", JsonUtil.toJson(result));
        }

        return result;
    }

    public static SystemInstance qryController(String ctrlId) throws ServiceException {
        // The default id "100" is not fetched by instance path. It is found by a case-insensitive
        // match on product name "NCE-IP" among all controllers.
        if (ControllerConstant.SYSTEM_ID_DEFAULT.equals(ctrlId)) {
            return qryControllerBySysName(ControllerConstant.PRODUCT_NAME_DEFAULT);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");

        // ctrlId replaces the {instanceId} placeholder verbatim, so an id "abc" requests
        // ".../accesspoint/instance/abc".
        SystemInstance result = RestSender
                .get(UrlDefine.QRY_SYSTEM_INFO.replace("{instanceId}", ctrlId), null, SystemInstance.class);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("qryController result {}", JsonUtil.toJson(result));
        }

        return result;
    }

    public static SystemInstance qryControllerBySysName(String sysName) throws ServiceException {
        // An empty or null name is rejected before any REST call is made.
        if (StringUtils.isEmpty(sysName)) {
            throw new ServiceException("sysName is empty. pls check it.");
        }
        List<SystemInstance> controllers = ControllerQryService.qryAllController();
        if (CollectionUtils.isEmpty(controllers)) {
            throw new ServiceException("controllers is empty. maybe sys connect no controller.");
        }
        // Returns the first controller whose product name matches ignoring case. If none matches,
        // Optional.get throws NoSuchElementException rather than ServiceException.
        return controllers.stream()
                .filter(item -> sysName.equalsIgnoreCase(item.getProductName())).findFirst().get();
    }
}
