/*
 * Splits large configuration requests into fragments no bigger than the configured batch maximum,
 * sends them one after another to a downstream proxy and merges every fragment's result entries
 * into one response. Each public method reads the maximum from ifitConfigProUtils, computes the
 * fragment count by ceiling division, then walks pages 0 to n-1 in order, slicing the input with
 * skip and limit. EP learning and VPN sampling go through the injected ConfigProxy and, on
 * AnlyServiceException, substitute one exception entry per item of the failed fragment. Flow
 * learning and whitelist calls use static methods of DynamicFlowConfigProxy and
 * PtnWhiteListConfigProxy and catch nothing. Response objects are built fresh per call by the
 * toBatch helpers, so no per-request state survives between calls.
 */
package com.syberel.ifit.proxy;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.syberel.ifit.config.dto.GroupAddOrDeleteDto;
import com.syberel.ifit.config.dto.InsCreateOrDeleteDto;
import com.syberel.ifit.config.support.IfitConfigProUtils;
import com.syberel.ifit.config.pool.model.ResultInfo;
import com.syberel.ifit.config.pool.model.ResultPara;
import com.syberel.sqmipranservice.model.SetEpLearningInput;
import com.syberel.sqmipranservice.model.SetEpLearningInputInfo;
import com.syberel.sqmipranservice.model.SetEpLearningOutput;
import com.syberel.sqmipranservice.model.SetEpLearningResult;
import com.syberel.sqmipranservice.model.SetFlowlearnInput;
import com.syberel.sqmipranservice.model.VPNSamplingInput;
import com.syberel.sqmipranservice.model.VPNSamplingInputInfo;
import com.syberel.sqmipranservice.model.VPNSamplingOutput;
import com.syberel.sqmipranservice.model.VPNSamplingOutputResult;
import com.syberel.sqmipranservice.model.VPNSamplingResultInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 批量配置代理类
 */
@Service
public class BatchConfigProxyImpl implements BatchConfigProxy {

    private static final Logger LOGGER = LoggerFactory.getLogger(BatchConfigProxyImpl.class);

    /**
     * Description written into every synthetic result entry that is created when a fragment's
     * ConfigProxy call throws AnlyServiceException.
     */
    private static final String PROXY_EXCEPTION = "proxy exception";

    /**
     * Subtracted in getFragmentNum so that integer division rounds up instead of down.
     */
    private static final int FRAGMENT_OFFSET = 1;

    /**
     * Step of the page counter, so pages run 0, 1, 2 and on until the fragment count is reached.
     */
    private static final int INDEX_STEP = 1;

    /**
     * Downstream sender used only by the EP learning and VPN sampling paths; each fragment makes
     * exactly one call on it.
     */
    @Autowired
    private ConfigProxy configProxy;
    /**
     * Supplies the per-fragment maximum; it is read at the start of each batch method and again
     * inside getFragmentNum.
     */
    @Autowired
    private IfitConfigProUtils ifitConfigProUtils;

    /**
     * Sends the EP id list in fragments and returns one merged output whose result parameters
     * follow fragment order. The input and its EP list must be non-null because size() is called
     * on them directly; a failed fragment contributes one exception entry per EP id instead of
     * downstream results.
     */
    @Override
    public SetEpLearningOutput batchSendSetEpLearning(SetEpLearningInput setEpLearningInput) {
    	int fragmentMaxNum = ifitConfigProUtils.getIfitConfigBatchMaxNum();
    	int totalNum = setEpLearningInput.getInput().getEpList().size();
    	int fragmentNum = getFragmentNum(setEpLearningInput.getInput().getEpList().size());
    	LOGGER.warn("[batchSendSetEpLearning] Begin send totalNum = {} fragmentMaxNum = {} fragmentNum = {}", totalNum,  fragmentMaxNum, fragmentNum);
    	long startTime = System.currentTimeMillis();
    	
        // Built once and reused for every fragment: ifitState is copied from the caller's input
        // here and only the EP list is swapped per page, so the caller's own request object is
        // never passed downstream.
        SetEpLearningInput batchSetEpLearningInput = toBatchSetEpLearningInput(setEpLearningInput.getInput().getIfitState());
        SetEpLearningOutput batchSetEpLearningOutput = toBatchSetEpLearningOutput();
        // Sequential stream, so fragments go out one at a time and results append in page order.
        // With 250 EP ids and a maximum of 100, pages 0, 1 and 2 send 100, 100 and 50 ids; an
        // empty list gives zero fragments and an empty result list.
        Stream.iterate(0 , index -> index + INDEX_STEP).limit(fragmentNum).forEach(
                page -> {
                    // Re-streams the whole list on each page and skips the earlier pages, so page
                    // p covers indexes p*max through p*max+max-1.
                    List<String> epIds = setEpLearningInput.getInput().getEpList().stream().skip(page * fragmentMaxNum).limit(fragmentMaxNum).collect(Collectors.toList());
                    batchSetEpLearningInput.getInput().setEpList(epIds);
                    try {
                        SetEpLearningOutput setEpLearningOutput = configProxy.sendSetEpLearning(batchSetEpLearningInput);
                        batchSetEpLearningOutput.getOutput().getResultInfo().getResultPara().addAll(setEpLearningOutput.getOutput().getResultInfo().getResultPara());
                        LOGGER.warn("[batchSendSetEpLearning] Success to send epLearningNum = {} index = {}", epIds.size(), page);
                    } catch (AnlyServiceException e) {
                    	LOGGER.error("[batchSendSetEpLearning] exception = ", e);
                        // Stands in for the missing downstream results with one entry per EP id of
                        // this fragment, each tagged with PROXY_EXCEPTION.
                        batchSetEpLearningOutput.getOutput().getResultInfo().getResultPara().addAll(toExceptionSetEpLearningResultPara(epIds));
                    }
                }
        );
        
        long totalTime = System.currentTimeMillis() - startTime;
        LOGGER.warn("[batchSendSetEpLearning] End send totalNum = {} used time = {}ms", totalNum, totalTime);
        return batchSetEpLearningOutput;
    }
    
    /**
     * Turns each flow-learning input into an InsCreateOrDeleteDto of NE id, whitelist group and
     * native interface name, then enables flow learning fragment by fragment, appending each
     * fragment's result parameters in order.
     */
    @Override
   	public SetEpLearningOutput batchSendFlowLearning(List<SetFlowlearnInput> input) {
    	int fragmentMaxNum = ifitConfigProUtils.getIfitConfigBatchMaxNum();
    	int totalNum = input.size();
    	int fragmentNum = getFragmentNum(input.size());
    	LOGGER.warn("[batchSendFlowLearning] Begin send totalNum = {} fragmentMaxNum = {} fragmentNum = {}", totalNum, fragmentMaxNum, fragmentNum);
    	long startTime = System.currentTimeMillis();
    	
       	SetEpLearningOutput batchSetEpLearningOutput = toBatchSetEpLearningOutput();
       	Stream.iterate(0, index -> index + INDEX_STEP ).limit(fragmentNum).forEach(
                page -> {
                	List<SetFlowlearnInput> inputBatch = input.stream().skip(page * fragmentMaxNum).limit(fragmentMaxNum).collect(Collectors.toList());
                	List<InsCreateOrDeleteDto> params = new ArrayList<>(inputBatch.size());
                	inputBatch.forEach(inputLine -> params.add(new InsCreateOrDeleteDto(
                			inputLine.getNeId(),inputLine.getWhitelistGroup(),inputLine.getIfcNativeName())));
                	// Static call with no catch around it, so an exception here stops the loop,
                	// leaves later fragments unsent and returns no partial output.
                	SetEpLearningOutput setEpLearningOutput = DynamicFlowConfigProxy.enableFlowLearn(params);
                    batchSetEpLearningOutput.getOutput().getResultInfo().getResultPara().addAll(setEpLearningOutput.getOutput().getResultInfo().getResultPara());
                    LOGGER.warn("[batchSendFlowLearning] Success to send epLearningNum = {} index = {}", inputBatch.size(), page);
                }
       	);
       	long ttlTime = System.currentTimeMillis() - startTime;
        LOGGER.warn("[batchSendFlowLearning] End send totalNum = {} used time = {}ms", totalNum, ttlTime);
        return batchSetEpLearningOutput;
   	}
    
    /**
     * Passes each slice of whitelist-group entries unchanged to
     * PtnWhiteListConfigProxy.createWhiteList and concatenates the returned result parameters in
     * fragment order.
     */
    @Override
   	public SetEpLearningOutput batchCreateWhiteList(List<GroupAddOrDeleteDto> input) {
    	int fragmentMaxNum = ifitConfigProUtils.getIfitConfigBatchMaxNum();
    	int totalNum = input.size();
    	int fragmentNum = getFragmentNum(input.size());
    	LOGGER.warn("[batchCreateWhiteList] Begin send totalNum = {} fragmentMaxNum = {} fragmentNum = {}", totalNum, fragmentMaxNum, fragmentNum);
    	long startTime = System.currentTimeMillis();
    	
       	SetEpLearningOutput batchSetEpLearningOutput = toBatchSetEpLearningOutput();
       	Stream.iterate(0, index -> index + INDEX_STEP ).limit(fragmentNum).forEach(
                page -> {
                	List<GroupAddOrDeleteDto> inputBatch = input.stream().skip(page * fragmentMaxNum).limit(fragmentMaxNum).collect(Collectors.toList());
                	// Nothing is caught around this call, so an exception abandons the remaining
                	// fragments along with what has been merged so far.
                	SetEpLearningOutput setEpLearningOutput = PtnWhiteListConfigProxy.createWhiteList(inputBatch);
                    batchSetEpLearningOutput.getOutput().getResultInfo().getResultPara().addAll(setEpLearningOutput.getOutput().getResultInfo().getResultPara());
                    LOGGER.warn("[batchCreateWhiteList] Success to send epLearningNum = {} index = {}",inputBatch.size(), page);
                }
       	);
       	long ttlTime = System.currentTimeMillis() - startTime;
        LOGGER.warn("[batchCreateWhiteList] End send totalNum = {} used time = {}ms", totalNum, ttlTime);
        return batchSetEpLearningOutput;
   	}
    
    /**
     * Counterpart of batchSendFlowLearning that disables flow learning; here the DTO's third value
     * comes from getInterfaceName rather than getIfcNativeName.
     */
    @Override
   	public SetEpLearningOutput batchDeleteFlowLearning(List<SetFlowlearnInput> input) {
    	int fragmentMaxNum = ifitConfigProUtils.getIfitConfigBatchMaxNum();
    	int totalNum = input.size();
    	int fragmentNum = getFragmentNum(input.size());
    	LOGGER.warn("[batchDeleteFlowLearning] Begin send totalNum = {} fragmentMaxNum = {} fragmentNum = {}", totalNum, fragmentMaxNum, fragmentNum);
    	long startTime = System.currentTimeMillis();
    	
       	SetEpLearningOutput batchSetEpLearningOutput = toBatchSetEpLearningOutput();
       	Stream.iterate(0, index -> index + INDEX_STEP ).limit(fragmentNum).forEach(
                page -> {
                	List<SetFlowlearnInput> inputBatch = input.stream().skip(page * fragmentMaxNum).limit(fragmentMaxNum).collect(Collectors.toList());
                	List<InsCreateOrDeleteDto> params = new ArrayList<>(inputBatch.size());
                	inputBatch.forEach(inputLine -> params.add(new InsCreateOrDeleteDto(
                			inputLine.getNeId(), inputLine.getWhitelistGroup(), inputLine.getInterfaceName())));
                	SetEpLearningOutput setEpLearningOutput = DynamicFlowConfigProxy.disableFlowLearn(params);
                    batchSetEpLearningOutput.getOutput().getResultInfo().getResultPara().addAll(setEpLearningOutput.getOutput().getResultInfo().getResultPara());
                    LOGGER.warn("[batchDeleteFlowLearning] Success to send epLearningNum = {} index = {}",inputBatch.size(), page);
                }
       	);
       	long ttlTime = System.currentTimeMillis() - startTime;
        LOGGER.warn("[batchDeleteFlowLearning] End send totalNum = {} used time = {}ms", totalNum, ttlTime);
        return batchSetEpLearningOutput;
   	}
    
    /**
     * Whitelist deletion counterpart of batchCreateWhiteList, with the same slicing, ordering and
     * exception behaviour.
     */
    @Override
	public SetEpLearningOutput batchDeleteWhiteList(List<GroupAddOrDeleteDto> input) {
    	int fragmentMaxNum = ifitConfigProUtils.getIfitConfigBatchMaxNum();
    	int totalNum = input.size();
    	int fragmentNum = getFragmentNum(input.size());
    	LOGGER.warn("[batchDeleteWhiteList] Begin send totalNum = {} fragmentMaxNum = {} fragmentNum = {}", totalNum, fragmentMaxNum, fragmentNum);
    	long startTime = System.currentTimeMillis();
    	
       	SetEpLearningOutput batchSetEpLearningOutput = toBatchSetEpLearningOutput();
       	Stream.iterate(0, index -> index + INDEX_STEP ).limit(fragmentNum).forEach(
                page -> {
                	List<GroupAddOrDeleteDto> inputBatch = input.stream().skip(page * fragmentMaxNum).limit(fragmentMaxNum).collect(Collectors.toList());
                	SetEpLearningOutput setEpLearningOutput = PtnWhiteListConfigProxy.deleteWhiteList(inputBatch);
                    batchSetEpLearningOutput.getOutput().getResultInfo().getResultPara().addAll(setEpLearningOutput.getOutput().getResultInfo().getResultPara());
                    LOGGER.warn("[batchDeleteWhiteList] Success to send epLearningNum = {} index = {}",inputBatch.size(), page);
                }
       	);
       	long ttlTime = System.currentTimeMillis() - startTime;
        LOGGER.warn("[batchDeleteWhiteList] End send totalNum = {} used time = {}ms", totalNum, ttlTime);
        return batchSetEpLearningOutput;
	}
    
    
    /**
     * Splits the VPN sampling input list into fragments, sends each through ConfigProxy and merges
     * the result info lists. As in batchSendSetEpLearning, an AnlyServiceException turns the
     * failed fragment into one exception entry per input item and the loop goes on.
     */
    @Override
    public VPNSamplingOutput batchSendVpnSamplingConfiguration(VPNSamplingInput vpnSamplingInput) {
        int fragmentMaxNum = ifitConfigProUtils.getIfitConfigBatchMaxNum();
        int totalNum = vpnSamplingInput.getInputList().size();
        int fragmentNum = getFragmentNum(vpnSamplingInput.getInputList().size());
        LOGGER.warn("[batchSendVpnSamplingConfiguration] Begin send totalNum = {} fragmentMaxNum = {} fragmentNum = {}", totalNum, fragmentMaxNum, fragmentNum);
        long startTime = System.currentTimeMillis();
        
        // A fresh wrapper reused for every fragment; only its input list is set per page, so
        // nothing else from the caller's VPNSamplingInput is carried downstream.
        VPNSamplingInput batchVpnSamplingInput = toBatchVPNSamplingInput();
        VPNSamplingOutput batchVpnSamplingOutput = toBatchVPNSamplingOutput();
        Stream.iterate(0 , index -> index + INDEX_STEP).limit(fragmentNum).forEach(
                page -> {
                    List<VPNSamplingInputInfo> vpnSamplingInputs = vpnSamplingInput.getInputList().stream().skip(page * fragmentMaxNum).limit(fragmentMaxNum).collect(Collectors.toList());
                    // Replaces, not extends, the previous fragment's list on the shared wrapper.
                    batchVpnSamplingInput.setInputList(vpnSamplingInputs);
                    try {
                        VPNSamplingOutput vpnSamplingOutput = configProxy.sendVpnSamplingConfiguration(batchVpnSamplingInput);
                        batchVpnSamplingOutput.getOutput().getResultInfo().addAll(vpnSamplingOutput.getOutput().getResultInfo());
                        LOGGER.warn("[batchSendVpnSamplingConfiguration] Success to send vpnSamplingNum = {}", vpnSamplingInputs.size());
                    } catch (AnlyServiceException e) {
                    	LOGGER.error("[batchSendVpnSamplingConfiguration] exception = ", e);
                        // The failure entries keep each item's VPN name and uuid, so callers can
                        // match failures back to their inputs.
                        batchVpnSamplingOutput.getOutput().getResultInfo().addAll(toExceptionVpnSamplingResult(vpnSamplingInputs));
                    }
                }
        );
        long totalTime = System.currentTimeMillis() - startTime;
        LOGGER.warn("[batchSendVpnSamplingConfiguration] End send totalNum={} fragmentMaxNum={} fragmentNum={} used time={}ms", totalNum, fragmentMaxNum, fragmentNum, totalTime);
        
        return batchVpnSamplingOutput;
    }

    /**
     * Builds the failure entries for one VPN sampling fragment in input order: objectId comes from
     * the input's uuid, the VPN name is copied and desc is PROXY_EXCEPTION; no other result field
     * is set here.
     */
    private List<VPNSamplingResultInfo> toExceptionVpnSamplingResult(List<VPNSamplingInputInfo> vpnSamplingInputInfos) {
        List<VPNSamplingResultInfo> exceptionResultInfos = new ArrayList<>(vpnSamplingInputInfos.size());
        vpnSamplingInputInfos.forEach(
                vpnSamplingInputInfo -> {
                    VPNSamplingResultInfo vpnSamplingResultInfo = new VPNSamplingResultInfo();
                    vpnSamplingResultInfo.setVpnName(vpnSamplingInputInfo.getVpnName());
                    vpnSamplingResultInfo.setObjectId(vpnSamplingInputInfo.getUuid());
                    vpnSamplingResultInfo.setDesc(PROXY_EXCEPTION);
                    exceptionResultInfos.add(vpnSamplingResultInfo);
                }
        );
        return exceptionResultInfos;
    }

    /**
     * Creates one ResultPara per EP id in input order, with the id as objectId and PROXY_EXCEPTION
     * as desc; an empty list yields an empty result.
     */
    private List<ResultPara> toExceptionSetEpLearningResultPara(List<String> epIds) {
        List<ResultPara> exceptionResultParas = new ArrayList<>(epIds.size());
        epIds.forEach(
                epId -> {
                    ResultPara resultPara = new ResultPara();
                    resultPara.setObjectId(epId);
                    resultPara.setDesc(PROXY_EXCEPTION);
                    exceptionResultParas.add(resultPara);
                }
        );
        return exceptionResultParas;
    }

    /**
     * Ceiling division of totalNum by the configured maximum: (250 + 100 - 1) / 100 = 3, (200 +
     * 99) / 100 = 2, and 0 items give 0. The maximum must be positive, since zero makes the
     * division throw ArithmeticException.
     */
    private int getFragmentNum(int totalNum) {
        return (totalNum + ifitConfigProUtils.getIfitConfigBatchMaxNum() - FRAGMENT_OFFSET) / ifitConfigProUtils.getIfitConfigBatchMaxNum();
    }

    /**
     * 转换
     *
     * @return VPNSamplingOutput
     */
    private VPNSamplingOutput toBatchVPNSamplingOutput() {
        // Creates the merge target with an empty, mutable result list so that each fragment can
        // addAll into it; 10 is only the initial capacity.
        VPNSamplingOutput batchVPNSamplingOutput = new VPNSamplingOutput();
        VPNSamplingOutputResult vpnSamplingOutputResult = new VPNSamplingOutputResult();
        batchVPNSamplingOutput.setOutput(vpnSamplingOutputResult);
        vpnSamplingOutputResult.setResultInfo(new ArrayList<>(10));
        return batchVPNSamplingOutput;
    }

    /**
     * 转换
     *
     * @return VPNSamplingInput
     */
    private VPNSamplingInput toBatchVPNSamplingInput() {
        // Returns an empty request; batchSendVpnSamplingConfiguration fills its input list once
        // per fragment.
        VPNSamplingInput batchVPNSamplingInput = new VPNSamplingInput();
        return batchVPNSamplingInput;
    }

    /**
     * 转换
     *
     * @return SetEpLearningOutput
     */
    private SetEpLearningOutput toBatchSetEpLearningOutput() {
        // Links output, ResultInfo and an empty ArrayList so the per-fragment
        // getOutput().getResultInfo().getResultPara().addAll chain meets no null link on the merge
        // side.
        SetEpLearningOutput batchSetEpLearningOutput = new SetEpLearningOutput();
        SetEpLearningResult setEpLearningResult = new SetEpLearningResult();
        batchSetEpLearningOutput.setOutput(setEpLearningResult);
        ResultInfo resultInfo = new ResultInfo();
        setEpLearningResult.setResultInfo(resultInfo);
        resultInfo.setResultPara(new ArrayList<>(10));
        return batchSetEpLearningOutput;
    }

    /**
     * 转换
     *
     * @param iftState iFIT状态
     * @return SetEpLearningInput
     */
    private SetEpLearningInput toBatchSetEpLearningInput(String iftState) {
        // An empty request carrying only the ifit state; its EP list stays unset until the first
        // fragment supplies one.
        SetEpLearningInput batchSetEpLearningInput = new SetEpLearningInput();
        SetEpLearningInputInfo batchSetEpLearningInputInfo = new SetEpLearningInputInfo();
        batchSetEpLearningInput.setInput(batchSetEpLearningInputInfo);
        batchSetEpLearningInputInfo.setIfitState(iftState);
        return batchSetEpLearningInput;
    }
}
