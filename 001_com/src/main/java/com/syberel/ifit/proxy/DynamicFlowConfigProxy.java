/*
 * Sends per-NE flow-learning create or delete requests to the NE manager and merges each NE's
 * result entries into one output. Both methods build the same nested output before checking the
 * input, so a null or empty list still returns an output whose result list is empty but not null.
 * For each DTO they reuse one body map shaped as {"input": [dto]}, post it with that DTO's NE id
 * through MultiRestUtil.postToNeMgr, and append any returned entries. They then clear the map and
 * the list before the next DTO. Posts run one after another, so merged entries follow the input
 * order.
 */
package com.syberel.ifit.proxy;

import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.dto.InsCreateOrDeleteDto;
import com.syberel.ifit.config.util.MultiRestUtil;
import com.syberel.ifit.config.pool.model.ResultInfo;
import com.syberel.sqmipranservice.model.SetEpLearningOutput;
import com.syberel.sqmipranservice.model.SetEpLearningResult;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * 动态流配置代理
 */
public final class DynamicFlowConfigProxy {
    private static final Logger LOGGER = LoggerFactory.getLogger(DynamicFlowConfigProxy.class);

    /**
     * This is the request body key, so each post carries {"input": [currentDto]}.
     */
    private static final String BODY_INPUT = "input";

    private DynamicFlowConfigProxy() {

    }

    /**
     * 下发正向动态流配置
     *
     * @param inputs 下发输入报文
     * @return 下发结果
     */
    public static SetEpLearningOutput enableFlowLearn(List<InsCreateOrDeleteDto> inputs) {
        SetEpLearningOutput output = new SetEpLearningOutput();
        ResultInfo allInfo = new ResultInfo();
        // The capacity is sized to the input count, which is 0 for null input, and holds the
        // entries merged from all NEs.
        allInfo.setResultPara(new ArrayList<>(inputs == null ? 0 : inputs.size()));
        output.setOutput(new SetEpLearningResult());
        output.getOutput().setResultInfo(allInfo);
        if (CollectionUtils.isEmpty(inputs)) {
            LOGGER.warn("Input for create instance is empty!");
            return output;
        }
        LOGGER.info("[sendFlowLearnConfig] req = {}", JsonUtil.toJson(inputs));
        Map<String, List<InsCreateOrDeleteDto>> body = new HashMap<>();
        // The capacity is 1 because the list only ever holds the DTO being sent and is emptied at
        // the end of each iteration.
        List<InsCreateOrDeleteDto> bodyList = new ArrayList<>(1);
        for (InsCreateOrDeleteDto dto : inputs) {
            if (dto.getNeId() == null) {
                LOGGER.error("input:{} is illegal!", dto);
            }
            bodyList.add(dto);
            // The key is put again on every pass because body.clear() at the end of the previous
            // pass removed it.
            body.put(BODY_INPUT, bodyList);
            LOGGER.warn("[sendFlowLearnConfig] Raw body is {}", JsonUtil.toJson(body));
            // The DTO's NE id picks the target NE, and the body holds only this DTO, so one
            // request is made per input element.
            ResultInfo info = MultiRestUtil.postToNeMgr("/rest/nemgr_v8ptn/v1/ifit/createFlowlearnInterface", dto.getNeId(), body);
            // If the result list is null, the response is logged and that DTO adds nothing to the
            // merged list.
            if (info.getResultPara() != null) {
                allInfo.getResultPara().addAll(info.getResultPara());
            } else {
                LOGGER.error("Response is empty!");
            }
            // Clearing the map and list lets the next iteration reuse them without carrying over
            // the previous DTO.
            body.clear();
            bodyList.clear();
        }
        LOGGER.info("[sendFlowLearnConfig] resp is: {}", JsonUtil.toJson(output));
        return output;
    }

    /**
     * 删除正向动态流配置
     *
     * @param inputs 删除输入报文
     * @return 删除结果
     */
    public static SetEpLearningOutput disableFlowLearn(List<InsCreateOrDeleteDto> inputs) {
        // The flow matches enableFlowLearn step for step, and only the endpoint differs: results
        // from deleteFlowlearnInterface are merged in input order.
        SetEpLearningOutput output = new SetEpLearningOutput();
        ResultInfo allInfo = new ResultInfo();
        allInfo.setResultPara(new ArrayList<>(inputs == null ? 0 : inputs.size()));
        output.setOutput(new SetEpLearningResult());
        output.getOutput().setResultInfo(allInfo);
        if (CollectionUtils.isEmpty(inputs)) {
            LOGGER.warn("Input for delete instance is empty!");
            return output;
        }
        LOGGER.info("[sendFlowLearnConfig] req = {}", JsonUtil.toJson(inputs));
        Map<String, List<InsCreateOrDeleteDto>> body = new HashMap<>();
        List<InsCreateOrDeleteDto> bodyList = new ArrayList<>(1);
        for (InsCreateOrDeleteDto dto : inputs) {
            if (dto.getNeId() == null) {
                LOGGER.error("input:{} is illegal!", dto);
            }
            bodyList.add(dto);
            body.put(BODY_INPUT, bodyList);
            LOGGER.warn("[deleteFlowLearnConfig] Raw body is {}", JsonUtil.toJson(body));
            ResultInfo info = MultiRestUtil.postToNeMgr("/rest/nemgr_v8ptn/v1/ifit/deleteFlowlearnInterface", dto.getNeId(), body);
            if (info.getResultPara() != null) {
                allInfo.getResultPara().addAll(info.getResultPara());
            } else {
                LOGGER.error("Response is empty!");
            }
            body.clear();
            bodyList.clear();
        }
        LOGGER.info("[sendFlowLearnConfig] resp is: {}", JsonUtil.toJson(output));
        return output;
    }
}
