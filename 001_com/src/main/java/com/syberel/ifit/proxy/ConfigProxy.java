/*
 * Declares a set of one-shot request/response calls: each method takes one input model, plus an
 * operation string for five of them, and returns a result model or, for two of them, a map of
 * ResultPara values keyed by string. No shared state or call order is declared, so each method can
 * be used on its own. Failures surface as checked exceptions: the first five methods declare
 * ServiceException and the rest AnlyServiceException.
 */
package com.syberel.ifit.proxy;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sqmipranservice.model.DeepHashResultInfo;
import com.huawei.cloudsop.sqmipranservice.model.GlobalAttributeCfgMulti;
import com.huawei.cloudsop.sqmipranservice.model.ModifyFlowInstanceInputInfo;
import com.huawei.cloudsop.sqmipranservice.model.OperFlowInstanceInput;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.syberel.ifit.config.pool.model.EsqmAgeTimeInput;
import com.syberel.ifit.model.MonitorConfig;
import com.syberel.ifit.model.TaskConfigResult;
import com.syberel.sqmipranservice.model.ConfigEsqmGlobalOutput;
import com.syberel.sqmipranservice.model.ConfigEsqmIpFiltersOutput;
import com.syberel.sqmipranservice.model.EsqmGlobalInput;
import com.syberel.sqmipranservice.model.EsqmIpFilterOper;
import com.syberel.sqmipranservice.model.InquireEpLearningInput;
import com.syberel.sqmipranservice.model.InquireEpLearningResult;
import com.syberel.sqmipranservice.model.InquireIFitGlobalInput;
import com.syberel.sqmipranservice.model.InquireIFitGlobalResult;
import com.syberel.sqmipranservice.model.InquireIFitNodeIDInput;
import com.syberel.sqmipranservice.model.InquireIFitNodeIDOutput;
import com.syberel.ifit.config.pool.model.ResultInfo;
import com.syberel.ifit.config.pool.model.ResultPara;
import com.syberel.sqmipranservice.model.SetEpLearningInput;
import com.syberel.sqmipranservice.model.SetEpLearningOutput;
import com.syberel.sqmipranservice.model.SetIFitGlobalInput;
import com.syberel.sqmipranservice.model.SetIFitNodeIDInput;
import com.syberel.sqmipranservice.model.VPNSamplingInput;
import com.syberel.sqmipranservice.model.VPNSamplingOutput;

import java.util.List;
import java.util.Map;

/**
 * Holds only abstract methods, so all behaviour, including which operation strings are accepted,
 * comes from the implementing class.
 */
public interface ConfigProxy {
    /**
     * The operation string is passed next to the whole MonitorConfig, and the interface places no
     * limit on its values.
     */
    TaskConfigResult sendConfiguration(MonitorConfig monitorConfig, String operation) throws ServiceException;

    /**
     * Returns the same ResultInfo type as configInstance and deleteInstance, not a
     * TaskConfigResult like sendConfiguration.
     */
    ResultInfo sendModifyConfiguration(ModifyFlowInstanceInputInfo modifyFlowInstanceInfo, String operation) throws ServiceException;

    /**
     * A whole list of filter operations goes out in one call with one operation string, and a
     * single ConfigEsqmIpFiltersOutput comes back for the batch.
     */
    ConfigEsqmIpFiltersOutput sendEsqmWhiteListConfiguration(List<EsqmIpFilterOper> filterOpers, String operation) throws ServiceException;

    /**
     * Unlike the three methods above, this one takes no operation string, so the input model alone
     * describes the request.
     */
    ConfigEsqmGlobalOutput sendEsqmGlobalConfiguration(EsqmGlobalInput input) throws ServiceException;

    /**
     * The fully qualified ResultInfo here is the same type as the imported ResultInfo used
     * elsewhere in this interface.
     */
    com.syberel.ifit.config.pool.model.ResultInfo sendEsqmSctpAgeTime(EsqmAgeTimeInput input) throws ServiceException;

    /**
     * From this method on, every method declares AnlyServiceException instead of ServiceException,
     * so callers that use both groups must handle both checked exceptions.
     */
    DeepHashResultInfo sendDeepHashGlobalConfiguration(GlobalAttributeCfgMulti globalAttributeCfgMulti) throws AnlyServiceException;

    /**
     * VPN采样配置下发处理
     * @param   vPNSamplingInput   VPN采样配置输入
     * @return  vPNSamplingOutput  VPN采样配置输出
     * @throws  AnlyServiceException      服务异常
     */
    VPNSamplingOutput sendVpnSamplingConfiguration(VPNSamplingInput vPNSamplingInput) throws AnlyServiceException;

    /**
     * 设置cpe和band学习间隔下发
     * @param   setEpLearningInput   设置cpe和band学习间隔输入参数
     * @return  setEpLearningOutput  设置cpe和band学习间隔输出参数
     * @throws  AnlyServiceException          服务异常
     */
    SetEpLearningOutput sendSetEpLearning(SetEpLearningInput setEpLearningInput) throws AnlyServiceException;

    /**
     * 查询cpe和band学习间隔下发
     * @param   inquireEpLearningInput  查询cpe和band学习间隔输入参数
     * @return  inquireEpLearningResult 查询cpe和band学习间隔输出参数
     * @throws  AnlyServiceException             服务异常
     */
    InquireEpLearningResult sendInquireEpLearning(InquireEpLearningInput inquireEpLearningInput) throws AnlyServiceException;

    /**
     * 配置 iFit 全局配置下发
     * @param   setIFitGlobalInput   配置iFit全局配置输入参数
     * @return  setIFitGlobalOutput  配置iFit全局配置输出参数
     * @throws  AnlyServiceException          服务异常
     */
    Map<String,ResultPara> sendSetIfitGlobal(SetIFitGlobalInput setIFitGlobalInput) throws AnlyServiceException;

    /**
     * 查询 iFit 全局配置下发
     * @param   inquireIFitGlobalInput   查询iFit全局配置输入参数
     * @return  inquireIFitGlobalResult  查询iFit全局配置输出参数
     * @throws  AnlyServiceException             服务异常
     */
    InquireIFitGlobalResult sendInquireIfitGlobal(InquireIFitGlobalInput inquireIFitGlobalInput) throws AnlyServiceException;

    /**
     * 配置设备 NodeID 下发
     * @param   setIFitNodeIDInput   配置设备NodeID输入参数
     * @return  setIFitNodeIDOutput  配置设备NodeID输出参数
     * @throws  AnlyServiceException          服务异常
     */
    Map<String,ResultPara> sendSetNodeId(SetIFitNodeIDInput setIFitNodeIDInput) throws AnlyServiceException;

    /**
     * 查询设备 NodeID 下发
     * @param   inquireIFitNodeIDInput   查询设备NodeID输入参数
     * @return  inquireIFitNodeIDOutput  查询设备NodeID输出参数
     * @throws  AnlyServiceException             服务异常
     */
    InquireIFitNodeIDOutput sendInquireNodeId(InquireIFitNodeIDInput inquireIFitNodeIDInput) throws AnlyServiceException;

    /**
     * Takes the same parameter types and returns the same type as deleteInstance, so only the
     * method chosen tells the two requests apart at this level.
     */
    ResultInfo configInstance(OperFlowInstanceInput input,String operType) throws AnlyServiceException;

    ResultInfo deleteInstance(OperFlowInstanceInput input,String operType) throws AnlyServiceException;
}
