/*
 * Bridges JSON request bodies to the IPRAN operation service to list, update, add and batch-delete
 * RNC records, parsing input into domain objects and returning JSON or a response model. Update
 * and add both parse through json2Rnc. On the add path, an SqmException from the service becomes
 * an unsuccessful result instead of escaping.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.ipran.Rnc;
import com.syberel.sqmipranservice.delegate.RNCMgrDelegate;
import com.syberel.sqmipranservice.model.OperationResult;
import com.syberel.srv.ipran.error.IpranErrorInfo;
import com.syberel.srv.ipran.service.impl.IPRanOperateService;
import com.utraffic.cbb.common.util.JsonUtil;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RNCMgrDelegateImpl implements RNCMgrDelegate {
    @Autowired
    private IPRanOperateService ipranOperateService;

    @Override
    public String getRncList(HttpContext context, String page) throws ServiceException {
        Page pageObj = JsonUtil.fromJson(page, Page.class);
        // The service returns a page object, and the whole object is serialized back, so the
        // response has the request's shape with the results filled in.
        pageObj = ipranOperateService.getRncList(pageObj);
        return JsonUtil.toJson(pageObj);
    }


    @Override
    public void updateRnc(HttpContext context, String rnc) throws ServiceException {
        Rnc ran = json2Rnc(rnc);

        ipranOperateService.updateRnc(ran);
    }

    @Override
    public OperationResult addRnc(HttpContext context, String rnc) throws ServiceException {
        Rnc ran = json2Rnc(rnc);

        // This pre-built result is returned only when the add call throws, because a successful
        // call replaces it with the service's own result.
        com.huawei.sqm.common.OperationResult addRnc = new com.huawei.sqm.common.OperationResult();

        try {
            addRnc = ipranOperateService.addRnc(ran);
        } catch (SqmException e) {
            String errorMessage = e.getMessage();
            // A null or empty message falls back to the generic unknown-exception text, so a
            // failed add always carries some message.
            errorMessage = StringUtils.isEmpty(errorMessage) ? IpranErrorInfo.getUnkwonexception() : errorMessage;
            addRnc.setMsg(errorMessage);
            addRnc.setSuccess(false);
        }

        OperationResult operationResult = new OperationResult();
        // Copies same-named readable properties from the common result type into the response
        // model; properties with no counterpart stay unset.
        BeanUtils.copyProperties(addRnc, operationResult);
        return operationResult;
    }

    @Override
    public void batchDeleteRnc(HttpContext context, String ids) throws ServiceException {
        // Expects a JSON array of numbers: "[1,2,3]" becomes three Long ids.
        Long[] rnidIds = JsonUtil.fromJson(ids, Long[].class);

        ipranOperateService.batchDeleteRnc(rnidIds);
    }

    /**
     * Parses one RNC JSON string with this class's loader set as the context loader, then
     * restores the caller's loader.
     */
    private Rnc json2Rnc(String rnc) {
        // 保存当前线程上下文Classloader
        ClassLoader baseContextLoader = Thread.currentThread().getContextClassLoader();

        // 当前线程资源缺省加载使用当前类Classloader
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

        Rnc ran;
        try {
            ran = JsonUtil.fromJson(rnc, Rnc.class);
        } finally {
            // Runs in finally so the caller's loader comes back even when parsing throws.
            Thread.currentThread().setContextClassLoader(baseContextLoader);
        }
        return ran;
    }
}
