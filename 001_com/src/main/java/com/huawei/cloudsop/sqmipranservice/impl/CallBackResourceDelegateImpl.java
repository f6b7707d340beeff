/*
 * Receives task deployment callbacks and forwards each one: success and failure for a single task
 * id, and a batch of successes given as a JSON int array, all go to CallBackTaskService. A
 * resource type query is answered by AITaskResourceTypeHandleController. None of the methods uses
 * its HttpContext argument.
 */
package com.huawei.cloudsop.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.delegate.CallBackResourceDelegate;
import com.huawei.cloudsop.sqmipranservice.model.ResourceTypeInfo;
import com.huawei.sqm.platform.deploy.CallBackTaskService;
import com.utraffic.cbb.common.util.JsonUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 检测任务协同回调接口实现类
 */
@Component
public class CallBackResourceDelegateImpl implements CallBackResourceDelegate {
    @Autowired
    private CallBackTaskService callBackTaskService;

    @Autowired
    private AITaskResourceTypeHandleController aiTaskResourceTypeHandleController;

    @Override
    public void deployFail(HttpContext httpContext, int taskId, String errorMsg) throws ServiceException {
        callBackTaskService.handFail(taskId,errorMsg);
    }

    @Override
    public void batchDeployOk(HttpContext httpContext, String taskIds) throws ServiceException {
        // taskIds must be a JSON array of integers such as [3,7]. The ids are marked OK one at a
        // time in array order, so an exception for one id stops the ones after it.
        int[] ids = JsonUtil.fromJson(taskIds,int[].class);
        for(int egid : ids){
            callBackTaskService.handOk(egid);
        }
    }

    @Override
    public void deployOk(HttpContext httpContext, int taskId) throws ServiceException {
        callBackTaskService.handOk(taskId);
    }

    @Override
    public ResourceTypeInfo getResourceType(HttpContext httpContext) throws ServiceException {
        return aiTaskResourceTypeHandleController.getResults();
    }

}
