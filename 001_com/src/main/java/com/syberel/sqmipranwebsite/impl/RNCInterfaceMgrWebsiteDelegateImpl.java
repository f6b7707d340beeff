/*
 * Adapts RNC interface requests from the website layer to the injected IP RAN operate service.
 * List and probe lookups pass straight through. Add and update copy the website RncInterface into
 * the service's own RncInterface type, call the service, and copy the service's OperationResult
 * back into the website model. Batch delete parses a JSON id list and, when the service reports an
 * SqmException, writes a localized failed-operation log entry before rethrowing as a
 * ServiceException.
 */
package com.syberel.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.EnumInterfaceType;
import com.huawei.sqm.common.IPAddress;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.app.ipran.inf.IIPRanOperateService;
import com.syberel.sqmipranwebsite.delegate.RNCInterfaceMgrWebsiteDelegate;
import com.syberel.sqmipranservice.model.OperationResult;
import com.syberel.sqmipranservice.model.RncInterface;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Class Name: RNCInterfaceMgrWebsiteDelegateImpl.
 */
@Component
public class RNCInterfaceMgrWebsiteDelegateImpl implements RNCInterfaceMgrWebsiteDelegate {
    /**
     * the Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RNCInterfaceMgrWebsiteDelegateImpl.class);

    /**
     * the IPRanOperateService.
     */
    @Autowired
    private IIPRanOperateService ipranOperateService;

    /**
     * The request context is not used here; only the integer address is forwarded, and the
     * service's string reply is returned unchanged.
     */
    @Override
    public String getRelatedProbeIfByRncIfIp(HttpContext context, int ipAddr) throws ServiceException {
        return ipranOperateService.getRelatedProbeIfByRncIfIp(ipAddr);
    }

    /**
     * Unlike the probe lookup, this call hands the whole request context to the service.
     */
    @Override
    public String getRncInterfaceList(HttpContext context) throws ServiceException {
        return ipranOperateService.getRncInterfaceList(context);
    }

    /**
     * Spring's BeanUtils.copyProperties copies only properties whose names match and whose types
     * are assignable, so the address and interface type are set by hand afterwards.
     */
    @Override
    public OperationResult updateRncInterface(HttpContext context, RncInterface rncInf) throws ServiceException {
        com.huawei.sqm.ipran.RncInterface cbbRncInf = new com.huawei.sqm.ipran.RncInterface();
        BeanUtils.copyProperties(rncInf, cbbRncInf);
        // Overwrites whatever the bean copy set, turning the website model's address value into
        // the service's IPAddress type.
        cbbRncInf.setIpAddr(IPAddress.valueOf(rncInf.getIpAddr()));
        // The enum is mapped by constant name, so a null type stays null and a name that
        // EnumInterfaceType lacks makes valueOf throw IllegalArgumentException.
        cbbRncInf.setIfType(null == rncInf.getIfType() ? null : EnumInterfaceType.valueOf(rncInf.getIfType().name()));
        com.huawei.sqm.common.OperationResult cbbOperationResult = ipranOperateService.updateRncInterface(cbbRncInf, context);
        OperationResult operationResult = new OperationResult();
        // Copies the service result field by field into the website OperationResult returned to
        // the caller.
        BeanUtils.copyProperties(cbbOperationResult, operationResult);
        return operationResult;
    }

    /**
     * Converts the input exactly as the update path does; only the service call differs.
     */
    @Override
    public OperationResult addRncInterface(HttpContext context, RncInterface rncInf) throws ServiceException {
        com.huawei.sqm.ipran.RncInterface cbbRncInf = new com.huawei.sqm.ipran.RncInterface();
        BeanUtils.copyProperties(rncInf, cbbRncInf);
        cbbRncInf.setIpAddr(IPAddress.valueOf(rncInf.getIpAddr()));
        cbbRncInf.setIfType(null == rncInf.getIfType() ? null : EnumInterfaceType.valueOf(rncInf.getIfType().name()));
        com.huawei.sqm.common.OperationResult cbbOperationResult = ipranOperateService.addRncInterface(cbbRncInf, context);
        OperationResult operationResult = new OperationResult();
        BeanUtils.copyProperties(cbbOperationResult, operationResult);
        return operationResult;
    }

    /**
     * The ids string is a JSON array of numbers, for example "[3,7]", which becomes Long[]{3, 7}.
     * Only an SqmException from the service leads to the operation log entry.
     */
    @Override
    public void batchDeleteRncInf(HttpContext context, String ids) throws ServiceException {
        try {
            Long[] idsArray = JsonUtil.fromJson(ids, Long[].class);
            ipranOperateService.batchDeleteRncInf(idsArray, context);
        } catch (SqmException e) {
            // Message texts are resolved in the request's locale so the operation log entry reads
            // in the user's language.
            Locale loc = ResourceUtil.getRequestLocale();
            String sourceName = ResourceUtil.getMessage("network.ipRanTestManage", loc);
            String operationName = ResourceUtil.getMessage("ipran.deleteRncInf", loc);
            String detailInfo = ResourceUtil.getMessage("ipran.deleteRncInf.delete.failed", loc);
            OperLogUtils.writeLog(context, false, operationName, sourceName, detailInfo);
            LOGGER.error("Failed to Delete RncInterface", e);
            throw new ServiceException("Failed to Delete RncInterface", e);
        }
    }
}
