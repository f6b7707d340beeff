/*
 * Adapts RNC requests from the website layer to the injected IP RAN operate service. Listing
 * passes the request context straight through. Adding converts the website Rnc into the service's
 * Rnc with a property copy and converts the service result back. Batch delete parses a JSON array
 * of ids and, when the service raises an SqmException, records a localized failed-operation log
 * entry and rethrows the error wrapped in a ServiceException.
 */
package com.syberel.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.app.ipran.inf.IIPRanOperateService;
import com.syberel.sqmipranwebsite.delegate.RNCMgrWebsiteDelegate;
import com.syberel.sqmipranservice.model.OperationResult;
import com.syberel.sqmipranwebsite.model.Rnc;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Class Name: RNCMgrWebsiteDelegateImpl.
 */
@Component
public class RNCMgrWebsiteDelegateImpl implements RNCMgrWebsiteDelegate {
    /**
     * the Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RNCMgrWebsiteDelegateImpl.class);

    /**
     *  the IPRanOperateService.
     */
    @Autowired
    private IIPRanOperateService ipranOperateService;

    /**
     * Returns the service's list reply unchanged.
     */
    @Override
    public String getRncList(HttpContext context) throws ServiceException {
        return ipranOperateService.getRncList(context);
    }

    /**
     * Both conversions rely on matching property names; any property without a same-named,
     * type-compatible counterpart is left at its default.
     */
    @Override
    public OperationResult addRnc(HttpContext context, Rnc rnc) throws ServiceException {
        com.huawei.sqm.ipran.Rnc cbbRnc = convertToCBB(rnc);
        com.huawei.sqm.common.OperationResult cbbOperationResult = ipranOperateService.addRnc(cbbRnc, context);
        return convertToYAML(cbbOperationResult);
    }

    /**
     * The ids parameter is a JSON array, for example "[12,15]", which is parsed into Long[]{12,
     * 15} before the service call.
     */
    @Override
    public void batchDeleteRnc(HttpContext context, String ids) throws ServiceException {
        try {
            Long[] idsArray = JsonUtil.fromJson(ids, Long[].class);
            ipranOperateService.batchDeleteRnc(idsArray, context);
        } catch (SqmException e) {
            // Operation log texts come from resource bundles in the request's locale.
            Locale loc = ResourceUtil.getRequestLocale();
            String sourceName = ResourceUtil.getMessage("network.ipRanTestManage", loc);
            String operationName = ResourceUtil.getMessage("ipran.deleteRnc.del", loc);
            String detailInfo = ResourceUtil.getMessage("ipran.deleteRnc.delelet.failed", loc);
            OperLogUtils.writeLog(context, false, operationName, sourceName, detailInfo);
            LOGGER.error("Failed to Delete RNC/EPC");
            throw new ServiceException("Failed to Delete RNC/EPC", e);
        }
    }

    /**
     * convertToYAML
     * @param cbbOperationResult
     * @return
     */
    private OperationResult convertToYAML(com.huawei.sqm.common.OperationResult cbbOperationResult) {
        // Spring's BeanUtils.copyProperties copies each readable source property into a writable
        // target property of the same name and assignable type.
        OperationResult operationResult = new OperationResult();
        BeanUtils.copyProperties(cbbOperationResult, operationResult);
        return operationResult;
    }

    /**
     * convertToCBB
     * @param rnc
     * @return
     */
    private com.huawei.sqm.ipran.Rnc convertToCBB(Rnc rnc) {
        // A fresh service-side Rnc is filled by property copy; no field is set explicitly.
        com.huawei.sqm.ipran.Rnc cbbRnc = new com.huawei.sqm.ipran.Rnc();
        BeanUtils.copyProperties(rnc, cbbRnc);
        return cbbRnc;
    }
}
