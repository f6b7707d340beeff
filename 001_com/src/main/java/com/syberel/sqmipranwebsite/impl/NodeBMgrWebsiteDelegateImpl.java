/*
 * Maps web-layer NodeB requests onto IIPRanOperateService. Listing passes straight through. Add
 * and update copy the web NodeB into the service's NodeB with BeanUtils, call the service, and
 * copy its OperationResult back into the web type. Batch delete parses a JSON array of ids, and
 * when the service throws SqmException it writes a failed operation-log entry instead of
 * rethrowing.
 */
package com.syberel.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.app.ipran.inf.IIPRanOperateService;
import com.syberel.sqmipranwebsite.delegate.NodeBMgrWebsiteDelegate;
import com.syberel.sqmipranwebsite.model.NodeB;
import com.syberel.sqmipranservice.model.OperationResult;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 功能描述: node b 实现类
 */
@Component
public class NodeBMgrWebsiteDelegateImpl implements NodeBMgrWebsiteDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(NodeBMgrWebsiteDelegateImpl.class);
    /**
     * With required set to true, Spring fails to create this bean when no IIPRanOperateService is
     * available.
     */
    @Autowired(required = true)
    private IIPRanOperateService ipranOperateService;

    @Override
    public String getNodeBList(HttpContext context) throws ServiceException {
        // The service's string is returned unchanged.
        return ipranOperateService.getNodeBList(context);
    }

    @Override
    public OperationResult updateNodeB(HttpContext context, NodeB nodeB) throws ServiceException {
        // copyProperties copies only properties whose names match and types are compatible; the
        // rest keep their defaults.
        com.huawei.sqm.ipran.NodeB cbbNodeB = convert2CBB(nodeB);
        com.huawei.sqm.common.OperationResult cbbOperationResult = ipranOperateService.updateNodeB(cbbNodeB, context);
        return convert2YAML(cbbOperationResult);
    }

    @Override
    public OperationResult addNodeB(HttpContext context, NodeB nodeB) throws ServiceException {
        com.huawei.sqm.ipran.NodeB cbbNodeB = convert2CBB(nodeB);
        com.huawei.sqm.common.OperationResult cbbOperationResult = ipranOperateService.addNodeB(cbbNodeB, context);
        return convert2YAML(cbbOperationResult);
    }

    @Override
    public void batchDeleteNodeB(HttpContext context, String ids) throws ServiceException {
        try {
            // ids must be a JSON array of numbers, e.g. "[3,7]" gives Long[]{3, 7}.
            Long[] idsArray = JsonUtil.fromJson(ids, Long[].class);
            ipranOperateService.batchDeleteNodeB(idsArray, context);
        } catch (SqmException e) {
            // The messages are resolved in the request's locale so the log entry matches the
            // user's language. Other exception types still propagate to the caller.
            Locale loc = ResourceUtil.getRequestLocale();
            String sourceName = ResourceUtil.getMessage("network.ipRanTestManage", loc);
            String operationName = ResourceUtil.getMessage("ipran.deleteNodeB.del", loc);
            String detailInfo = ResourceUtil.getMessage("ipran.deleteNodeB.delelet.failed", loc);
            OperLogUtils.writeLog(context, false, operationName, sourceName, detailInfo);
            LOGGER.error("Failed to Delete Nodeb");
        }

    }

    /**
     * Same property-copy rule as convert2CBB, in the opposite direction.
     */
    private OperationResult convert2YAML(com.huawei.sqm.common.OperationResult cbbOperationResult) {
        OperationResult operationResult = new OperationResult();
        BeanUtils.copyProperties(cbbOperationResult, operationResult);
        return operationResult;
    }

    private com.huawei.sqm.ipran.NodeB convert2CBB(NodeB nodeB) {
        com.huawei.sqm.ipran.NodeB cbbNodeB = new com.huawei.sqm.ipran.NodeB();
        BeanUtils.copyProperties(nodeB, cbbNodeB);
        return cbbNodeB;
    }
}
