/*
 * Spring component that maps NodeB management REST calls onto IPRanOperateService, converting
 * between JSON strings, the sqm model types and the response model types. Single add and update
 * calls catch SqmException and report it inside an OperationResult, which is copied property by
 * property into the response model. Batch add and batch update read a JSON array from the raw
 * request body and parse each element through json2NodeB. Each then makes one inventory call:
 * batch add makes it only when no item hit the license limit, and batch update makes it with only
 * the items that succeeded.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.ipran.NodeB;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.sqmipranservice.delegate.NodeBMgrDelegate;
import com.syberel.sqmipranservice.model.OperationResult;
import com.syberel.srv.ipran.error.IpranErrorInfo;
import com.syberel.srv.ipran.service.impl.IPRanOperateService;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Component
public class NodeBMgrDelegateImpl implements NodeBMgrDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(NodeBMgrDelegateImpl.class);

    @Autowired
    private IPRanOperateService ipranOperateService;

    @Override
    public String getNodeBList(HttpContext context, String page) throws ServiceException {
        // The page argument is a JSON string parsed into the sqm Page type, and the service result
        // is returned as JSON.
        Page cbbPage = JsonUtil.fromJson(page, Page.class);
        return JsonUtil.toJson(ipranOperateService.getNodeBList(cbbPage));
    }

    @Override
    public OperationResult updateNodeB(HttpContext context, String nodeb, String notSyn2Inv)
            throws ServiceException {
        NodeB cbbNodeB = json2NodeB(nodeb);
        com.huawei.sqm.common.OperationResult result =
                new com.huawei.sqm.common.OperationResult();
        try {
            result = ipranOperateService.updateNodeB(cbbNodeB, notSyn2Inv);
        } catch (SqmException sqmException) {
            String erroMessage = sqmException.getMessage();
            // A null or empty exception message is replaced by the generic unknown-exception text,
            // so a failed result still carries a message.
            if (StringUtils.isEmpty(erroMessage)) {
                erroMessage = IpranErrorInfo.getUnkwonexception();
            }
            result.setMsg(erroMessage);
            result.setSuccess(false);
            LOGGER.info("XXX result = {}", JsonUtil.toJson(result));
            LOGGER.error("updateNodeB error", sqmException);
        }
        OperationResult yamlResult = new OperationResult();
        // Copies properties with matching names from the sqm result into the response model.
        BeanUtils.copyProperties(result, yamlResult);
        return yamlResult;
    }

    @Override
    public OperationResult addNodeB(HttpContext context, String nodeb, String notSyn2Inv)
            throws ServiceException {
        NodeB cbbNodeB = json2NodeB(nodeb);
        com.huawei.sqm.common.OperationResult result =
                new com.huawei.sqm.common.OperationResult();
        try {
            // Uses the same error mapping as updateNodeB, except that the failure is not logged.
            result = ipranOperateService.addNodeB(cbbNodeB, notSyn2Inv);
        } catch (SqmException sqmException) {
            String erroMessage = sqmException.getMessage();
            if (StringUtils.isEmpty(erroMessage)) {
                erroMessage = IpranErrorInfo.getUnkwonexception();
            }
            result.setMsg(erroMessage);
            result.setSuccess(false);
        }
        OperationResult yamlResult = new OperationResult();
        BeanUtils.copyProperties(result, yamlResult);
        return yamlResult;
    }

    private NodeB json2NodeB(String nodeb) {
        // Swaps in this class's loader as the thread's context class loader while parsing, so
        // class lookups made through the context loader can see the NodeB types. The finally block
        // restores the old loader even if parsing throws, so the thread is not left with a changed
        // loader.
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
        NodeB cbbNodeB;
        try {
            cbbNodeB = JsonUtil.fromJson(nodeb, NodeB.class);
        } finally {
            Thread.currentThread().setContextClassLoader(oldClassLoader);
        }
        return cbbNodeB;
    }

    @Override
    public String batchDeleteNodeB(HttpContext context, String ids) throws ServiceException {
        // ids must be a JSON array of numbers; for example "[3,7]" becomes a Long array holding 3
        // and 7.
        return ipranOperateService.batchDeleteNodeB(JsonUtil.fromJson(ids, Long[].class));
    }

    @Override
    public com.syberel.sqmipranservice.model.NodeB getNodeB(HttpContext context, long id)
            throws ServiceException {
        NodeB cbbNodeB = ipranOperateService.getNodeBById(id);
        // A null self-learn flag is set to 0 before copying, so the response carries 0 instead of
        // null.
        if (cbbNodeB.getSelfLearnFlag() == null) {
            cbbNodeB.setSelfLearnFlag(0);
        }
        com.syberel.sqmipranservice.model.NodeB nodeB = new com.syberel.sqmipranservice.model.NodeB();
        BeanUtils.copyProperties(cbbNodeB, nodeB);
        return nodeB;
    }

    @Override
    public String batchAddNodebs(HttpContext context) throws ServiceException {
        List<String> nodebStrs = null;
        try {
            nodebStrs = getNodeBStrs(context);
        } catch (IOException e) {
            LOGGER.error("getNodeBStrs error", e);
            return null;
        }
        if (!CollectionUtils.isEmpty(nodebStrs)) {
            // Both lists hold the same NodeB objects. The typed list goes to addNodeBs and the
            // Object list goes to addInv.
            List<Object> cbbNodeBObjList = new ArrayList<>(nodebStrs.size());
            List<NodeB> cbbNodeBList = new ArrayList<>(nodebStrs.size());
            for (String nodeb : nodebStrs) {
                NodeB cbbNodeB = json2NodeB(nodeb);
                cbbNodeBObjList.add(cbbNodeB);
                cbbNodeBList.add(cbbNodeB);
            }
            List<com.huawei.sqm.common.OperationResult> resList =
                    ipranOperateService.addNodeBs(cbbNodeBList);

            boolean isExceedLicenseLimit = false;
            // Example: of three NodeBs, if the second fails with message exceed_license_limit, the
            // scan stops there and addInv is skipped for all three, yet all per-item results are
            // still returned. Failures with any other message do not block the inventory call.
            for (com.huawei.sqm.common.OperationResult operationResult : resList) {
                if (!operationResult.isSuccess() && "exceed_license_limit".equals(
                        operationResult.getMsg())) {
                    isExceedLicenseLimit = true;
                    break;
                }
            }

            if (!isExceedLicenseLimit) {
                ipranOperateService.addInv(cbbNodeBObjList);
            }
            return JsonUtil.toJson(resList);
        }
        return null;
    }

    private List<String> getNodeBStrs(HttpContext context) throws IOException {
        // Reads the whole request body as UTF-8 and parses it as a JSON list. Each element is
        // re-serialized to its own JSON string so it can go through json2NodeB like a single-item
        // request.
        List<?> list = SQMCastUtils.castObject(
                JsonUtil.fromJson(IOUtils.toString(context.getHttpServletRequest().getInputStream(),
                        StandardCharsets.UTF_8), List.class));
        if (list == null) {
            // A body that parses to null yields an empty list, so this method never returns null.
            return new ArrayList<>(0);
        }

        List<String> nodebStrs = new ArrayList<>(list.size());
        for (Object obj : list) {
            nodebStrs.add(JsonUtil.toJson(obj));
        }
        return nodebStrs;
    }

    /**
     * Each NodeB is updated with notSyn2Inv "1", and inventory is then updated once with the NodeBs
     * whose update succeeded. Per-item results are not returned to the caller.
     */
    @Override
    public void batchUpdateNodebs(HttpContext context) throws ServiceException {
        List<String> nodebStrs = null;
        try {
            nodebStrs = getNodeBStrs(context);
        } catch (IOException e) {
            LOGGER.error("getNodeBStrs error");
            return;
        }
        List<Object> cbbNodeBList = new ArrayList<>(nodebStrs.size());
        for (String nodeb : nodebStrs) {
            // Boolean.TRUE.equals counts a null success flag as a failure. Each successful item is
            // parsed again from its string to build the inventory list.
            if (Boolean.TRUE.equals(updateNodeB(context, nodeb, "1").getSuccess())) {
                cbbNodeBList.add(json2NodeB(nodeb));
            }
        }
        // Called even when the list is empty, for example when every update failed.
        ipranOperateService.updateInv(cbbNodeBList);
    }
}
