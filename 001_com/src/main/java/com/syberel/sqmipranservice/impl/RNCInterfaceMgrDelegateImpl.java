/*
 * Adapts RNC interface REST calls to the IPRAN operate service. Single-interface lookups copy the
 * service's interface object onto the REST model by matching properties, then set the IP address
 * and interface type by hand. List calls take and return paging data as JSON text. Add and update
 * parse the interface JSON under this class's class loader before calling the service.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.Page;
import com.syberel.sqmipranservice.delegate.RNCInterfaceMgrDelegate;
import com.syberel.sqmipranservice.model.OperationResult;
import com.syberel.sqmipranservice.model.RncInterface;
import com.syberel.srv.ipran.error.IpranErrorInfo;
import com.syberel.srv.ipran.inf.IIPRanOperateService;
import com.utraffic.cbb.common.util.JsonUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RNCInterfaceMgrDelegateImpl implements RNCInterfaceMgrDelegate
{
    /**
     * 日志处理器
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RNCInterfaceMgrDelegateImpl.class);
    
    @Autowired
    private IIPRanOperateService ipranOperateService;

    @Override
    public RncInterface getIfByIpNotNulls(HttpContext context, String ipAddr) throws ServiceException
    {
        // BeanUtils copies properties with matching names and compatible types. The IP address is
        // an object on the service side, so only its getIp() value is set, and the interface type
        // is mapped by enum constant name, with null kept as null.
        com.huawei.sqm.ipran.RncInterface cbbRncInf = ipranOperateService.getIfByIp(ipAddr);
        RncInterface rncInf = new RncInterface();
        
        BeanUtils.copyProperties(cbbRncInf, rncInf);
        rncInf.setIpAddr(cbbRncInf.getIpAddr().getIp());
        rncInf.setIfType(null == cbbRncInf.getIfType() ? null : RncInterface.IfTypeEnum.valueOf(cbbRncInf.getIfType().name()));
        return rncInf;
    }

    @Override
    public RncInterface getInterfaceById(HttpContext context, long id) throws ServiceException
    {
        // Applies the same conversion as the lookup by IP.
        com.huawei.sqm.ipran.RncInterface cbbRncInf = ipranOperateService.getInterfaceById(id);
        RncInterface rncInf = new RncInterface();
        
        BeanUtils.copyProperties(cbbRncInf, rncInf);
        rncInf.setIpAddr(cbbRncInf.getIpAddr().getIp());
        rncInf.setIfType(null == cbbRncInf.getIfType() ? null : RncInterface.IfTypeEnum.valueOf(cbbRncInf.getIfType().name()));
        return rncInf;
    }

    @Override
    public String getRncInterfaceList(HttpContext context, long id, String page) throws ServiceException
    {
        // 用于传递参数的Page
        Page cbbPage = JsonUtil.fromJson(page, Page.class);
        try {
			// The parsed paging object goes to the service, and the page it returns is serialized
			// back; SqmException is logged and rethrown as ServiceException.
			cbbPage  = ipranOperateService.getRncInterfaceList(cbbPage, id);
		} catch (SqmException e) {
			LOGGER.error("SqmException:getRncInterfaceList error.", e);
			throw new ServiceException("getRncInterfaceList error.", e);
		}
        return JsonUtil.toJson(cbbPage);
    }

    @Override
    public String getAllInterface(HttpContext context, String page) throws ServiceException
    {
        // 用于传递参数的Page
        Page cbbPage = JsonUtil.fromJson(page, Page.class);
        // Takes page JSON in and returns the service's page serialized as JSON.
        return JsonUtil.toJson(ipranOperateService.getAllInterface(cbbPage));
    }

    @Override
    public OperationResult updateRncInterface(HttpContext context, String rncInf) throws ServiceException
    {
        OperationResult result = new OperationResult();
        // The result starts as failed and is set to success only if the service call returns
        // without throwing.
        result.setSuccess(false);

        // 使用当前类的类加载器进行反序列化，完成后恢复原类加载器
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        // The finally block restores the previous context class loader even when parsing throws.
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
        com.huawei.sqm.ipran.RncInterface cbbRncInf;
        try {
            cbbRncInf = JsonUtil.fromJson(rncInf,
                com.huawei.sqm.ipran.RncInterface.class);
        } finally {
            Thread.currentThread().setContextClassLoader(oldClassLoader);
        }

        ipranOperateService.updateRncInterface(cbbRncInf);
        result.setSuccess(true);
        return result;
    }

    @Override
    public OperationResult addRncInterface(HttpContext context, String rncInf) throws ServiceException
    {
        // 使用当前类的类加载器进行反序列化，完成后恢复原类加载器
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
        com.huawei.sqm.ipran.RncInterface cbbRncInf;
        try {
            cbbRncInf = JsonUtil.fromJson(rncInf,
                    com.huawei.sqm.ipran.RncInterface.class);
        } finally {
            Thread.currentThread().setContextClassLoader(oldClassLoader);
        }

        com.huawei.sqm.common.OperationResult result = new com.huawei.sqm.common.OperationResult();
        try{
        	// Service failures become an unsuccessful result instead of an exception, and an empty
        	// message is replaced by the generic unknown-error text.
        	result = ipranOperateService.addRncInterface(cbbRncInf);
        }catch(SqmException sqmException){
        	String erroMessage = sqmException.getMessage();
        	if(StringUtils.isEmpty(erroMessage)){
        		erroMessage = IpranErrorInfo.getUnkwonexception();
        	}
        	result.setMsg(erroMessage);
        	result.setSuccess(false);
        }
        OperationResult operationResult = new OperationResult();
        // Copies the service result's matching properties, such as success and message, onto the
        // REST OperationResult.
        BeanUtils.copyProperties(result, operationResult);
        return operationResult;
    }
    
    @Override
    public void batchDeleteRncInf(HttpContext context, String ids) throws ServiceException
    {
        // ids must be a JSON array of numbers, for example "[3,7]", which is parsed to Long[] and
        // passed to the batch delete in one call.
        ipranOperateService.batchDeleteRncInf(JsonUtil.fromJson(ids, Long[].class));
    }
}
