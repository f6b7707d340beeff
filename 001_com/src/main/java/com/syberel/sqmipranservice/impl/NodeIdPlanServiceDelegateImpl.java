/*
 * Spring component that forwards node-ID segment plan requests to NodeIdPlanService and writes an
 * operation log for creates and deletes. For each logged call, a detail key is chosen from the
 * service response. recordOperationLog then resolves the module, operation and detail keys in the
 * request locale and takes success from the response status. Queries and counts pass through
 * without logging, and queryNodeIdPlanInfoListForSuper returns an empty response without calling
 * the service.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.ifit.config.service.NodeIdPlanService;
import com.syberel.sqmipranservice.delegate.NodeIdPlanServiceDelegate;
import com.syberel.sqmipranservice.model.NodeIdPlanInfo;
import com.syberel.sqmipranservice.model.NodeIdPlanInfoRsp;
import com.syberel.sqmipranservice.model.QueryCountResponse;
import com.syberel.sqmipranservice.model.QueryNodeIdPlanInfoReq;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 网元编号分段信息接口实现类
 */
@Component
public class NodeIdPlanServiceDelegateImpl implements NodeIdPlanServiceDelegate {
    /**
     * The constants below are message keys resolved through ResourceUtil, not display text.
     * MODEL_NAME names the logged resource, and the others name each operation and its success
     * detail.
     */
    private static final String MODEL_NAME = "com.syberel.ifit.config.nodeid.group";

    private static final String OPERATION_DELETE = "com.syberel.ifit.config.nodeid.oper.group.delete";

    private static final String OPERATION_CREATE = "com.syberel.ifit.config.nodeid.oper.group.add";

    private static final String OPERATION_CREATE_SUCCESS =
            "com.syberel.ifit.config.nodeid.oper.group.add.success";

    private static final String OPERATION_DELETE_SUCCESS =
            "com.syberel.ifit.config.nodeid.oper.group.delete.success";

    private final NodeIdPlanService nodeIdPlanService;

    @Autowired
    NodeIdPlanServiceDelegateImpl(NodeIdPlanService nodeIdPlanService) {
        this.nodeIdPlanService = nodeIdPlanService;
    }

    @Override
    public QueryCountResponse getAssignedNodeIdIfitNeAmount(
            final HttpContext context, final int segmentStart,
            final int segmentEnd) throws ServiceException {
        // segmentStart and segmentEnd are passed on as given, with no range check in this method.
        return nodeIdPlanService.getAssignedNodeIdIfitNeAmount(segmentStart, segmentEnd);
    }

    @Override
    public NodeIdPlanInfoRsp createNodeIdPlanInfo(final HttpContext context,
                                                  final NodeIdPlanInfo nodeIdPlanInfo) throws ServiceException {
        NodeIdPlanInfoRsp result = nodeIdPlanService.createNodeIdPlanInfo(nodeIdPlanInfo);
        // An empty error message logs the create-success key. Otherwise the error message itself
        // is passed to the message lookup as the detail key.
        String operation = StringUtils.isEmpty(result.getErrMsg()) ?
                OPERATION_CREATE_SUCCESS :
                result.getErrMsg();
        recordOperationLog(context, result, OPERATION_CREATE, operation);
        return result;
    }

    @Override
    public NodeIdPlanInfoRsp queryNodeIdPlanInfoListForSuper(HttpContext context,
                                                             QueryNodeIdPlanInfoReq queryNodeIdPlanInfoReq)
            throws ServiceException {
        // Returns a new empty response without calling the service.
        // NodeIdPlanIRServiceDelegateImpl is the class that forwards this query.
        return new NodeIdPlanInfoRsp();
    }

    @Override
    public NodeIdPlanInfoRsp queryNodeIdPlanInfoList(final HttpContext context,
                                                     final QueryNodeIdPlanInfoReq queryNodeIdPlanInfoReq, final String ownerId) throws ServiceException {
        return nodeIdPlanService.queryNodeIdPlanInfoList(queryNodeIdPlanInfoReq, ownerId);
    }

    @Override
    public NodeIdPlanInfoRsp deleteNodeIdPlanInfo(final HttpContext context,
                                                  final int segmentNo) throws ServiceException {
        NodeIdPlanInfoRsp result = nodeIdPlanService.deleteNodeIdPlanInfo(segmentNo);
        // Makes the same choice as create: with no error message the delete-success key is logged,
        // and any error message is used as the detail key.
        String operation = StringUtils.isEmpty(result.getErrMsg()) ?
                OPERATION_DELETE_SUCCESS :
                result.getErrMsg();
        recordOperationLog(context, result, OPERATION_DELETE, operation);
        return result;
    }

    @Override
    public QueryCountResponse getNeedReassignedNodeIdNeAmount(final HttpContext context,
                                                              final String cfgType) throws ServiceException {
        return nodeIdPlanService.getNeedReassignedNodeIdNeAmount(cfgType);
    }

    private void recordOperationLog(HttpContext context, NodeIdPlanInfoRsp result,
                                    String operation, String msg) {
        // Success is true only when the status equals SUCCESS, so a null status counts as a
        // failure.
        boolean isSuccess = NodeIdPlanInfoRsp.StatusEnum.SUCCESS.equals(result.getStatus());
        // All three keys are looked up in the request locale, so the log text follows the caller's
        // language.
        Locale loc = ResourceUtil.getRequestLocale();
        String sourceName = ResourceUtil.getMessage(MODEL_NAME, loc);
        String operationName = ResourceUtil.getMessage(operation, loc);
        String detailInfo = ResourceUtil.getMessage(msg, loc);
        // The log is written whatever the outcome, and isSuccess records which outcome it was.
        OperLogUtils.writeLog(context, isSuccess, operationName, sourceName, detailInfo);
    }
}
