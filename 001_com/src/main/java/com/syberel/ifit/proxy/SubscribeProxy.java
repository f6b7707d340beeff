/*
 * Defines the operations for managing monitor collector instances: create one from a subscription,
 * and look up the status of or remove one by task id.
 */
package com.syberel.ifit.proxy;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.ifit.model.MonitorSubscribe;
import com.syberel.ifit.model.TaskOperResult;
import com.syberel.ifit.model.TaskStatus;

public interface SubscribeProxy {
    TaskOperResult subscribe(MonitorSubscribe param) throws ServiceException;

    TaskStatus queryMonitorInstance(String taskId) throws ServiceException;

    TaskOperResult unSubscribe(String taskId) throws ServiceException;
}
