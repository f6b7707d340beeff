package com.syberel.ifit.proxy;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.syberel.ifit.config.dto.GroupAddOrDeleteDto;
import com.syberel.sqmipranservice.model.SetEpLearningInput;
import com.syberel.sqmipranservice.model.SetEpLearningOutput;
import com.syberel.sqmipranservice.model.SetFlowlearnInput;
import com.syberel.sqmipranservice.model.VPNSamplingInput;
import com.syberel.sqmipranservice.model.VPNSamplingOutput;

import java.util.List;

/**
 * 批量配置代理类
 */
public interface BatchConfigProxy {

    /**
     * 批量发送EP learning配置
     *
     * @param setEpLearningInput 配置信息
     * @return 配置响应
     */
    SetEpLearningOutput batchSendSetEpLearning(SetEpLearningInput setEpLearningInput);

    /**
     * 批量发送VPN采样配置
     *
     * @param vpnSamplingInput vpn配置信息
     * @return 配置响应
     */
    VPNSamplingOutput batchSendVpnSamplingConfiguration(VPNSamplingInput vpnSamplingInput);
    
    /**
	 * 批量发送开启动态流learning配置
	 * 
	 * @param input 配置信息
	 * @return 配置响应
	 */
    SetEpLearningOutput batchSendFlowLearning(List<SetFlowlearnInput> input);
	
    /**
	 * 批量发送创建白名单配置
	 * 
	 * @param input 配置信息
	 * @return 配置响应
	 */
	SetEpLearningOutput batchCreateWhiteList(List<GroupAddOrDeleteDto> input) throws AnlyServiceException;
	
	/**
	 * 批量发送删除动态流learning配置
	 * 
	 * @param input 配置信息
	 * @return 配置响应
	 */
	SetEpLearningOutput batchDeleteFlowLearning(List<SetFlowlearnInput> input);
	
	/**
	 * 批量发送删除白名单配置
	 * 
	 * @param input 配置信息
	 * @return 配置响应
	 */
	SetEpLearningOutput batchDeleteWhiteList(List<GroupAddOrDeleteDto> input);
	
}
