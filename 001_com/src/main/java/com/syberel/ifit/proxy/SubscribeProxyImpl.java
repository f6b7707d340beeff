/*
 * Calls the collector-instance REST service to create, query and delete monitor instances, turning
 * JSON replies into result objects. Creating sends the serialized subscription and retries once
 * when the failure is caused by a timeout. Querying and deleting fill the task id into a URL
 * template. They log failures instead of throwing, and return an empty result object when no
 * response is available.
 */
package com.syberel.ifit.proxy;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.nce.analyzer.util.restful.HttpRestClient;
import com.syberel.ifit.model.MonitorSubscribe;
import com.syberel.ifit.model.TaskOperResult;
import com.syberel.ifit.model.TaskStatus;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.sdk.idgen.CommonUtil;

import java.util.Locale;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.util.StringUtil;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 拨测实例管理
 */
@Component
class SubscribeProxyImpl implements SubscribeProxy {
    private static final Logger log = LogManager.getLogger(SubscribeProxyImpl.class);

    /**
     * The %s in these templates is replaced by the task id through String.format.
     */
    private static final String URL_CREATE_INSTANCE = "/rest/unicollectmanagerservice/v2/collector-instance";

    private static final String URL_QUERY_STATUS_BY_TASKID = "/rest/unicollectmanagerservice/v2/collector-instance/%s/status";

    private static final String URL_DELETE_INSTANCE = "/rest/unicollectmanagerservice/v2/collector-instance/%s";

    /**
     * 功能描述：下发拨测实例，超时时重试一次
     *
     * @param subscribe 订阅参数
     * @return TaskOperResult 下发结果
     * @throws ServiceException 返回异常
     */
    @Override
    public TaskOperResult subscribe(MonitorSubscribe subscribe) throws ServiceException {
        log.warn("[InstanceManager]: Request Monitor Instance Management. Service to create instances: {}", subscribe);
        // This flag caps the attempts at two. The first timeout sets it and loops again, and a
        // second timeout falls through to the throw.
        boolean retried = false;
        RestfulParametes restParas = new RestfulParametes();
        // The header name is sent in lower case as "content-type".
        restParas.putHttpContextHeader("Content-Type".toLowerCase(Locale.ENGLISH),
            "application/json;charset=UTF-8");
        // The body is serialized once, outside the loop, so a retry resends exactly the same
        // payload.
        restParas.setRawData(JsonUtil.toJson(subscribe));
        while (true) {
            try {
                RestfulResponse response = HttpRestClient.post(URL_CREATE_INSTANCE, restParas);
                // A ServiceException from either the post or this check is handled by the catch
                // below.
                CommonUtil.checkResponse(URL_CREATE_INSTANCE, response);

                String responseBody = response.getResponseContent();

                TaskOperResult result = JsonUtil.fromJson(responseBody, TaskOperResult.class);
                log.warn("[InstanceManager]: The session info for create instance result is {}", JsonUtil.toJson(result));
                return result;
            } catch (ServiceException e) {
                // Only a ServiceException whose cause is a TimeoutException is retried. Any other
                // failure, or a repeated timeout, is logged and rethrown as a new ServiceException
                // built from e's text.
                if (e.getCause() instanceof TimeoutException) {
                    log.warn("[InstanceManager]: Request creating monitor instances times out.");
                    if (!retried) {
                        log.warn("[InstanceManager]: Try to request creating monitor instances once more.");
                        retried = true;
                        continue;
                    }
                }

                log.error("[InstanceManager]: Fail to request create instance", e);
                throw new ServiceException(e.toString());
            }
        }
    }

    /**
     * 查询拨测任务状态
     *
     * @param taskId 任务ID
     * @return {@link TaskStatus} 任务状态；任务ID为空时返回null，请求失败时返回空的任务状态
     */
    @Override
    public TaskStatus queryMonitorInstance(String taskId) throws ServiceException {
        // A null or empty id returns null, not an empty TaskStatus, so callers must handle both
        // outcomes.
        if (StringUtils.isEmpty(taskId)) {
            log.error("task id cannot be null or empty");
            return null;
        }
        log.warn("Task id is: {}", taskId);

        String url = String.format(URL_QUERY_STATUS_BY_TASKID, taskId);
        RestfulResponse response = null;
        try {
            response = HttpRestClient.get(url, new RestfulParametes());
            CommonUtil.checkResponse(url, response);
        } catch (ServiceException e) {
            CommonUtil.logger.error("queryMonitorInstance error : {}", e.getMessage());
            // A failed request or check is logged and turned into an empty TaskStatus instead of
            // being thrown.
            response = null;
        }
        if (response == null) {
            return new TaskStatus();
        }
        String responseBody = response.getResponseContent();
        TaskStatus result = JsonUtil.fromJson(responseBody, TaskStatus.class);
        log.warn("Task status: {}", JsonUtil.toJson(result));
        return result;
    }

    @Override
    public TaskOperResult unSubscribe(String taskId) throws ServiceException {
        // A blank id, including one made only of whitespace, is answered with a status of true and
        // an explanatory message, and no call is made.
        if (StringUtil.isBlank(taskId)) {
            log.warn("taskId is empty!");
            TaskOperResult taskOperResult = new TaskOperResult();
            taskOperResult.setStatus(true);
            taskOperResult.setErrorMsg("taskId is empty!");
            return taskOperResult;
        }
        String url = String.format(URL_DELETE_INSTANCE, taskId);
        RestfulResponse response = null;
        try {
            response = HttpRestClient.delete(url, new RestfulParametes());
            CommonUtil.checkResponse(url, response);
        } catch (ServiceException e) {
            // Unlike in queryMonitorInstance, the response is not reset here. A response that came
            // back but failed the check is still parsed below; only a failed call leaves it null.
            CommonUtil.logger.error("unSubscribe error : {}", e.getMessage());
        }
        if (response == null) {
            // With no response at all, an empty TaskOperResult is returned.
            return new TaskOperResult();
        }
        String responseBody = response.getResponseContent();

        return JsonUtil.fromJson(responseBody, TaskOperResult.class);
    }
}
