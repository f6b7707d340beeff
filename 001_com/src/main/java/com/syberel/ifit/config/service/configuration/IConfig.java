/*
 * Generic contract for a configuration flow, in which R is the request type and T the per-device
 * entity that is inserted and updated. The numbered step methods carry a request through
 * conversion into config objects keyed by device name, recording a running status, splitting into
 * single-site requests, posting, analysing the response, writing operation logs, storing results
 * and syncing them to the new model. The remaining methods supply the operation, URLs, status
 * setting, log text and feature identity.
 */
package com.syberel.ifit.config.service.configuration;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.pool.model.AnalysisRespResult;
import com.syberel.ifit.config.pool.model.RespMainInfo;
import com.syberel.ifit.util.OptEnum;
import com.syberel.ifit.util.ResponseMessage;
import com.syberel.sqmipranservice.model.IfitConfigResp;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * iconfig interface
 */
// R: 表示分析请求的request类
// T: 表示insert和update的实体entity类
public interface IConfig<R, T> {

    /**
     * 日志文件名称
     */
    String getConfigRespLogFileName();

    OptEnum getOpt(R req);

    void setStatus(T t, ResponseMessage responseMessage);

    String getDoConfigInstanceUrl(OptEnum opt, R ifitConfigReq);

    /**
     * 执行配置流程
     */
    IfitConfigResp doConfig(HttpContext context, R req);

    /**
     * config ifitConfigReq 2 config object
     *
     * @param context http context info
     * @param ifitConfigReq ifit config request
     * @return the key is device name's config instance map
     */
    Map<String, T> step1ConvertReq2ConfigObj(HttpContext context, R ifitConfigReq);

    void step2InsertDbRunningStatus(Collection<T> configObjs);

    /**
     * 将多网元的请求进行拆分，通过配置对象
     */
    String step3ConvertReq2SingleSiteReq(HttpContext context, R ifitConfigReq, Map<String, T> deviceNameTMap);

    /**
     * 发送配置请求
     */
    String step4PostReq(OptEnum opt, R ifitConfigReq, String reqInfo);

    /**
     * 解析请求返回信息做后续处理
     */
    List<RespMainInfo> step5AnalysisResp(String resp);

    /**
     * The second step-5 overload matches parsed response entries back to the step-1 device-name
     * map.
     */
    AnalysisRespResult<T> step5AnalysisResp(List<RespMainInfo> respInfo, Map<String, T> deviceNameTMap, R ifitConfigReq);

    String formatLog(String vpnAddition, T t);


    void step6OperateLogs(HttpContext context, List<OperLogParams> operLogParams, List<OperLogParams> failOperLogParams);

    void step7UpdateConfigResult(List<T> configInsts, OptEnum opt, R ifitConfigReq, HttpContext context);

    void step8SyncConfig2NewModel(List<T> configInsts, OptEnum opt, R ifitConfigReq);

    FeatureEnum getFeature();

    FunctionEnum getFunctionName();
}
