/*
 * Runs a configuration request as a fixed step pipeline that subclasses fill in. doConfig turns
 * the request into objects keyed by id, splits them into groups of ten and queues each group on
 * one shared background thread. For each group it records a running status, builds and posts one
 * request, and turns the JSON reply into key/message pairs. It then matches those pairs back to
 * the group's objects to choose statuses and operation logs, writes the logs, and saves and syncs
 * the results. The caller gets a success response as soon as the groups are queued, before any of
 * them run.
 */
package com.syberel.ifit.config.service.configuration;

import com.google.common.collect.Lists;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.AnlyMapUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.ifit.config.pool.model.AnalysisRespResult;
import com.syberel.ifit.config.pool.model.RespMainInfo;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.ifit.util.JsonUtils;
import com.syberel.ifit.util.OptEnum;
import com.syberel.ifit.util.ResponseMessage;
import com.syberel.ifit.util.ResponseMessageUtil;
import com.syberel.ifit.util.RestUtil;
import com.syberel.sqmipranservice.model.IfitConfigResp;
import com.syberel.ifit.config.pool.model.ResultInfo;
import com.syberel.ifit.config.pool.model.ResultPara;
import com.utraffic.cbb.common.util.HttpContextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractConfig<R, T> implements IConfig<R, T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractConfig.class);
    /**
     * One thread is shared by every subclass and instance, so groups from all requests run one at
     * a time in submission order.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();
    /**
     * Maximum objects per group; for example, 23 objects give groups of 10, 10 and 3.
     */
    private static final int GROUP_SIZE = 10;

    @Override
    public String step4PostReq(OptEnum opt, R req, String singleSiteReq) {
        return RestUtil.postReq(this.getClass().getSimpleName(), getDoConfigInstanceUrl(opt, req), singleSiteReq);
    }

    @Override
    public List<RespMainInfo> step5AnalysisResp(String resp) {
        // A null reply yields no entries, so the next step treats every object in the group as
        // unmentioned.
        if (resp == null) {
            return Collections.emptyList();
        }
        ResultInfo resultInfo = new ResultInfo();
        // If parsing throws IllegalArgumentException, the error is logged and the empty ResultInfo
        // created above is used instead.
        try {
            resultInfo = JsonUtils.fromJson(resp, ResultInfo.class);
        } catch (IllegalArgumentException error) {
            LOGGER.error("step5AnalysisResp error:{}", error);
        }
        List<ResultPara> resultParas = resultInfo.getResultPara();
        List<RespMainInfo> respMainInfos = new ArrayList<>(resultParas.size());
        resultParas.forEach((ResultPara resultPara) -> {
            RespMainInfo respMainInfo = new RespMainInfo();
            // Each ResultPara's object id becomes the key used to find the matching object in
            // key2Obj, and its description becomes the message.
            respMainInfo.setKey(resultPara.getObjectId());
            respMainInfo.setMsg(resultPara.getDesc());
            respMainInfos.add(respMainInfo);
        });
        return respMainInfos;
    }

    /**
     * key2Obj is changed in place: matched keys are removed, so whatever remains afterwards is
     * exactly what the reply did not name.
     */
    @Override
    public AnalysisRespResult<T> step5AnalysisResp(List<RespMainInfo> respMainInfos, Map<String, T> key2Obj, R req) {
        List<OperLogParams> successOperateLogs = new ArrayList<>(respMainInfos.size());
        List<OperLogParams> errorOperateLogs = new ArrayList<>(respMainInfos.size());
        List<T> nodebFlowMonitorInfos = new ArrayList<>(respMainInfos.size());
        String respLogFileName = getConfigRespLogFileName();
        respMainInfos.forEach((RespMainInfo respMainInfo) -> {
            T monitorObj = key2Obj.get(respMainInfo.getKey());
            // Keys not in this group are skipped, and so is a repeated key once its first match
            // has removed it.
            if (monitorObj == null) {
                return;
            }
            key2Obj.remove(respMainInfo.getKey());
            ResponseMessage responseMessage = ResponseMessageUtil.getRes(respLogFileName, getOpt(req),
                    respMainInfo.getCode(), respMainInfo.getMsg());

            DeployStepStateEnum status = responseMessage.getDeployStatus();
            String log = responseMessage.getLog();
            OperLogParams operLogParams = responseMessage.toOperLogParams();
            operLogParams.setDetailMsg(formatLog(log, monitorObj));
            // Only SUCCESS and DELETE_SUCCESS count as success; every other state goes to the
            // error logs, though the object is still updated and returned.
            if (status == DeployStepStateEnum.SUCCESS || status == DeployStepStateEnum.DELETE_SUCCESS) {
                successOperateLogs.add(operLogParams);
            } else {
                errorOperateLogs.add(operLogParams);
            }
            setStatus(monitorObj, responseMessage);
            nodebFlowMonitorInfos.add(monitorObj);
        });
        // objects the response did not mention are marked as failed
        key2Obj.forEach((String key, T monitorObj) -> {
            ResponseMessage firstErrorLog = ResponseMessageUtil.getFirstErrorLog(respLogFileName, getOpt(req));
            OperLogParams operLogParams = firstErrorLog.toOperLogParams();
            operLogParams.setDetailMsg(formatLog(firstErrorLog.getLog(), monitorObj));
            errorOperateLogs.add(operLogParams);
            setStatus(monitorObj, firstErrorLog);
            nodebFlowMonitorInfos.add(monitorObj);
        });
        AnalysisRespResult<T> respResult = new AnalysisRespResult<>();
        respResult.setSuccessOperateLogs(successOperateLogs);
        respResult.setErrorOperateLogs(errorOperateLogs);
        respResult.setDtos(nodebFlowMonitorInfos);
        IfitConfigResp resp = new IfitConfigResp();
        // The result is always marked successful here; the outcome for each object travels in the
        // logs and the dtos.
        resp.setStatus(IfitConfigResp.StatusEnum.SUCCESS);
        resp.setErrMsg("sumbit config task success");
        respResult.setResp(resp);
        LOGGER.info("step5AnalysisResp,req:{}", JsonUtils.toJson(respResult));
        return respResult;
    }


    @Override
    public void step6OperateLogs(HttpContext context, List<OperLogParams> successMsgList, List<OperLogParams> errorMsgList) {
        // User name and login address are read once and stamped onto every message; writeLog gets
        // true for the success list and false for the error list.
        String userName = HttpContextUtil.getUserName(context);
        String loginAddress = HttpContextUtil.getLoginAddress(context);
        successMsgList.forEach(msg -> {
            msg.setLoginAddress(loginAddress);
            msg.setUserName(userName);
            OperLogUtils.writeLog(msg, true);
        });

        errorMsgList.forEach(msg -> {
            msg.setLoginAddress(loginAddress);
            msg.setUserName(userName);
            OperLogUtils.writeLog(msg, false);
        });
    }

    @Override
    public IfitConfigResp doConfig(HttpContext context, R req) {
        LOGGER.info("{},req:{}", getClass(), JsonUtils.toJson(req));

        Map<String, T> dtos = step1ConvertReq2ConfigObj(context, req);
        IfitConfigResp resp = new IfitConfigResp();
        resp.setStatus(IfitConfigResp.StatusEnum.SUCCESS);
        resp.setErrMsg("sumbit config task success");
        // With no objects nothing is queued, and the same success response is returned.
        if (AnlyMapUtils.isEmpty(dtos)) {
            return resp;
        }
        for (Map<String, T> dtoGroup : partition(dtos)) {
            // Each group runs after this method has returned, using the context and request
            // captured here.
            EXECUTOR_SERVICE.execute(() -> {
                step2InsertDbRunningStatus(dtoGroup.values());
                String singleSiteReq = step3ConvertReq2SingleSiteReq(context, req, dtoGroup);
                String singleSiteResp = step4PostReq(getOpt(req), req, singleSiteReq);

                AnalysisRespResult<T> operateLogAndUpdateDbInfo =
                        step5AnalysisResp(step5AnalysisResp(singleSiteResp), dtoGroup, req);
                step6OperateLogs(context, operateLogAndUpdateDbInfo.getSuccessOperateLogs(),
                        operateLogAndUpdateDbInfo.getErrorOperateLogs());
                step7UpdateConfigResult(operateLogAndUpdateDbInfo.getDtos(), getOpt(req), req, context);
                step8SyncConfig2NewModel(operateLogAndUpdateDbInfo.getDtos(), getOpt(req), req);
            });
        }
        return resp;
    }

    /**
     * Splits the keys of dtos, in their iteration order, into new HashMaps of at most GROUP_SIZE
     * entries that refer to the same value objects.
     */
    private List<Map<String, T>> partition(Map<String, T> dtos) {
        List<List<String>> partitionIds = Lists.partition(new ArrayList<>(dtos.keySet()), GROUP_SIZE);
        ArrayList<Map<String, T>> results = new ArrayList<>(partitionIds.size());
        for (List<String> groupIds : partitionIds) {
            Map<String, T> groupMap = new HashMap<>();
            for (String id : groupIds) {
                groupMap.put(id, dtos.get(id));
            }
            results.add(groupMap);
        }
        return results;
    }
}
