/*
 * Sends PTN whitelist groups to the NE manager one group at a time, to create or to delete them,
 * and merges the per-group replies into a single SetEpLearningOutput. Both methods first build the
 * output and its ResultInfo so that a caller always gets a non-null result. They then loop over
 * the input, POSTing a body of the form {"input": [dto]} to the dto's node, and append each
 * reply's result parameters to the shared list. Before sending, they lower-case the IP type of
 * every rule on the caller's own dto objects.
 */
package com.syberel.ifit.proxy;

import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.dto.GroupAddOrDeleteDto;
import com.syberel.ifit.config.util.MultiRestUtil;
import com.syberel.ifit.config.pool.model.ResultInfo;
import com.syberel.sqmipranservice.model.SetEpLearningOutput;
import com.syberel.sqmipranservice.model.SetEpLearningResult;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * 针对PTN的白名单配置功能处理类
 */
public final class PtnWhiteListConfigProxy {
    private static final Logger LOGGER = LoggerFactory.getLogger(PtnWhiteListConfigProxy.class);

    /**
     * Only static methods are offered, and the private constructor stops the class from being
     * instantiated.
     */
    private PtnWhiteListConfigProxy() {
    }

    /**
     * This is the JSON key under which the one-element dto list is sent.
     */
    private static final String BODY_INPUT = "input";

    /**
     * 创建白名单
     * 说明：逐个调用NE服务下发白名单，规则的IP类型统一转为小写后再下发
     *
     * @param input 白名单组列表
     * @return 汇总后的下发结果
     */
    public static SetEpLearningOutput createWhiteList(List<GroupAddOrDeleteDto> input) {
        SetEpLearningOutput output = new SetEpLearningOutput();
        ResultInfo allInfo = new ResultInfo();
        // The capacity falls back to 0 for null input, so this line cannot fail before the empty
        // check below. The list starts empty and is filled only by replies.
        allInfo.setResultPara(new ArrayList<>(input == null ? 0 : input.size()));
        output.setOutput(new SetEpLearningResult());
        output.getOutput().setResultInfo(allInfo);
        // Null or empty input returns the prepared output, which holds an empty resultPara list,
        // and makes no remote call.
        if (CollectionUtils.isEmpty(input)) {
            LOGGER.warn("Input for create whitelist is empty!");
            return output;
        }
        LOGGER.info("[createWhiteList] req = {}", JsonUtil.toJson(input));
        // The map and list are reused for every dto. The map's single entry always points at the
        // same list, so putting it again on each pass changes nothing.
        Map<String, List<GroupAddOrDeleteDto>> body = new HashMap<>();
        List<GroupAddOrDeleteDto> dtoList = new ArrayList<>(1);
        ResultInfo info;
        for (GroupAddOrDeleteDto dto : input) {
            // A dto without a node id has no target for the request, so it is skipped. It adds
            // nothing to the merged result.
            if (dto.getNodeRssId() == null) {
                LOGGER.error("dto:{} is illegal!", dto);
                continue;
            }
            // 规则的IP类型统一转为小写
            dto.getRules().forEach(rule -> rule.setIpType(rule.getIpType().toLowerCase(Locale.ENGLISH)));
            // This mutates the caller's rule objects, so the lower-cased IP types stay visible
            // after the method returns.
            dtoList.add(dto);
            body.put(BODY_INPUT, dtoList);
            LOGGER.info("[createWhiteList] raw req to nemgr = {}", JsonUtil.toJson(body));
            // The calls run one after another, so results are appended in input order. Example:
            // with three valid dtos there are three posts, each carrying one dto.
            info = MultiRestUtil.postToNeMgr(
                "/rest/nemgr_v8ptn/v1/ifit/createWhitelistGroup", dto.getNodeRssId(), body);
            // A reply with null resultPara is only logged, so the merged list can end up shorter
            // than the input.
            if (info.getResultPara() != null) {
                allInfo.getResultPara().addAll(info.getResultPara());
            } else {
                LOGGER.error("Result param is empty!");
            }
            // Clearing is required so that the next request carries only the next dto and not the
            // ones already sent.
            dtoList.clear();
        }
        LOGGER.info("[createWhiteList] resp is: {}", JsonUtil.toJson(output));
        return output;
    }

    /**
     * 删除白名单
     */
    public static SetEpLearningOutput deleteWhiteList(List<GroupAddOrDeleteDto> input) {
        SetEpLearningOutput output = new SetEpLearningOutput();
        ResultInfo allInfo = new ResultInfo();
        allInfo.setResultPara(new ArrayList<>(input == null ? 0 : input.size()));
        output.setOutput(new SetEpLearningResult());
        output.getOutput().setResultInfo(allInfo);
        if (CollectionUtils.isEmpty(input)) {
            LOGGER.warn("Input for delete whitelist is empty!");
            return output;
        }
        LOGGER.info("[deleteWhiteList] req = {}", JsonUtil.toJson(input));
        Map<String, List<GroupAddOrDeleteDto>> body = new HashMap<>();
        List<GroupAddOrDeleteDto> dtoList = new ArrayList<>(1);
        ResultInfo info;
        for (GroupAddOrDeleteDto dto : input) {
            if (dto.getNodeRssId() == null) {
                LOGGER.error("dto:{} is illegal!", JsonUtil.toJson(dto));
                continue;
            }
            // 规则的IP类型统一转为小写
            dto.getRules().forEach(rule -> rule.setIpType(rule.getIpType().toLowerCase(Locale.ENGLISH)));
            dtoList.add(dto);
            body.put(BODY_INPUT, dtoList);
            info = MultiRestUtil.postToNeMgr("/rest/nemgr_v8ptn/v1/ifit/deleteWhitelistGroup", dto.getNodeRssId(), body);
            if (info.getResultPara() != null) {
                allInfo.getResultPara().addAll(info.getResultPara());
            } else {
                LOGGER.error("Result param is empty!");
            }
            dtoList.clear();
        }

        LOGGER.info("[deleteWhiteList] resp is: {}", JsonUtil.toJson(output));
        return output;
    }
}
