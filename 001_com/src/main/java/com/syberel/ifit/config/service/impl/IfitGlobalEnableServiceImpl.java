/*
 * Answers a query for the iFit enable state of nodes. It validates the request, rejects LIKE
 * filters that contain listed special words, rewrites LIKE values into database match form in
 * place on the request and builds a query DTO, optionally scoped to the user's city. It then loads
 * node state rows. Only rows still in a doing deploy state get a detailed per-step state string
 * built from their step rows. Matching rows are counted separately, and the entities are mapped
 * into the response. Validation failures return a FAIL response with empty items and a total of
 * zero.
 */
package com.syberel.ifit.config.service.impl;

import com.huawei.bsp.biz.common.util.SqlUtil;
import com.huawei.nce.analyzer.util.AnlyObjectUtils;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.syberel.ifit.config.checksession.CheckConfigConstants;
import com.syberel.ifit.config.dao.NodeCfgStateDao;
import com.syberel.ifit.config.dao.NodeStepCfgStateDao;
import com.syberel.ifit.config.persistence.model.EnableCfgStepType;
import com.syberel.ifit.config.persistence.model.EnableCfgTaskType;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;
import com.syberel.ifit.config.pool.StepStatusUtil;
import com.syberel.ifit.config.service.IfitGlobalEnableService;
import com.syberel.ifit.config.util.QueryIfitEnableStateRequestChecker;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.ifit.config.vo.IfitEnableStateBuilder;
import com.syberel.ifit.config.vo.NodeCfgStateQueryDto;
import com.syberel.ifit.config.vo.NodeEnableCfgStateQueryDtoBuilder;
import com.syberel.sqmipranservice.model.FilterExpression;
import com.syberel.sqmipranservice.model.GlobalConfiguration;
import com.syberel.sqmipranservice.model.QueryIfitEnableStateRequest;
import com.syberel.sqmipranservice.model.QueryIfitEnableStateResponse;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 查询iFit使能状态接口
 *
 */
@Component
public class IfitGlobalEnableServiceImpl implements IfitGlobalEnableService {
    /**
     * Supplies the node-level enable state rows and the total count, both for the same DTO.
     */
    @Autowired
    private NodeCfgStateDao nodeCfgStateDao;

    /**
     * Supplies per-step state rows, fetched in one batch for all doing nodes.
     */
    @Autowired
    private NodeStepCfgStateDao nodeStepCfgStateDao;

    @Override
    public QueryIfitEnableStateResponse queryIfitEnableState(QueryIfitEnableStateRequest request,
        String userCityName) {
        // 请求参数合法性校验
        try {
            // A checker failure returns at once as a FAIL response, before any filter value is
            // read or changed.
            QueryIfitEnableStateRequestChecker checker = new QueryIfitEnableStateRequestChecker();
            checker.check(request);
        } catch (AnlyServiceException exception) {
            return queryFailBadRequest(exception);
        }
        // 防止invetoryFilter为恶意的输入
        List<FilterExpression> filterExpressions = request.getInventoryFilter().getFilterExpressions();
        // For each LIKE value, a leading "'%" and a trailing "%'" are stripped, each only if
        // present, before the value is searched for any SPECIAL_WORD entry. The first expression
        // that contains one rejects the whole request. Non-LIKE expressions are not inspected.
        for (FilterExpression filterExpression : filterExpressions) {
            boolean hasSpecialWorld = false;
            if (FilterExpression.ExpressionOpEnum.LIKE.equals(filterExpression.getExpressionOp())) {
                String tempVal = filterExpression.getValue();
                tempVal = StringUtils.removeStart(tempVal, "'%");
                String value = StringUtils.removeEnd(tempVal, "%'");
                hasSpecialWorld = CheckConfigConstants.SPECIAL_WORD.stream()
                        .anyMatch(specialWord -> value.contains(specialWord));
            }
            if (hasSpecialWorld) {
                return queryFailBadRequest(new AnlyServiceException("Request contained special values."));
            }
        }
        // like条件的值转换为数据库匹配格式
        request.getInventoryFilter().getFilterExpressions().forEach(inventoryFilter -> {
            if (FilterExpression.ExpressionOpEnum.LIKE.equals(inventoryFilter.getExpressionOp())) {
                inventoryFilter.setValue(SqlUtil.convertStringMatchDbForLike(inventoryFilter.getValue()));
            }
        });
        // 根据请求参数创建条件对象
        NodeCfgStateQueryDto dto = new NodeEnableCfgStateQueryDtoBuilder(request).build();
        // Only a non-blank city name is copied onto the DTO; otherwise the DTO keeps what the
        // builder produced.
        if (StringUtils.isNotBlank(userCityName)) {
            dto.setUserCityName(userCityName);
        }
        // 查询IFIT使能状态的数据
        List<NodeCfgStateEntity> nodeCfgStateEntities = nodeCfgStateDao.queryStateByDto(dto);
        // 查询子状态信息
        EnableCfgStepType subscribeType = EnableCfgStepType.IFIT_SUBSCRIPTION;
        // VLL_SUBSCRIPTION is reported only when the request's cfg type maps to task type "SRV6"
        // and the domain is "ptn"; every other combination reports IFIT_SUBSCRIPTION.
        if ("SRV6".equals(EnableCfgTaskType.getTaskCfgType(request.getCfgType()))
                && "ptn".equals(request.getDomainType())) {
            subscribeType = EnableCfgStepType.VLL_SUBSCRIPTION;
        }
        // Filtering keeps references to the same entity objects, so detailed states set on them
        // show up in the items converted below. Non-doing nodes are left unchanged.
        List<NodeCfgStateEntity> doingEntities = nodeCfgStateEntities.stream()
                .filter(e -> DeployTaskStateEnum.isDoing(e.getDeployState())).collect(Collectors.toList());
        buildStepStatesForDoingEntities(doingEntities, subscribeType);

        // Counted separately from the list query, using the same DTO.
        long totalNum = nodeCfgStateDao.count(dto);
        QueryIfitEnableStateResponse response = new QueryIfitEnableStateResponse();
        response.setStatus(QueryIfitEnableStateResponse.StatusEnum.SUCCESS);
        response.setErrMsg("Ifit enable state query success.");
        response.setItems(convertToVo(nodeCfgStateEntities));
        response.setTotalNum(totalNum);

        return response;
    }

    /**
     * Fetches step rows for all given node ids in a single DAO call. For each entity it then
     * filters that list in memory by node id and stores the built step string on the entity.
     */
    private void buildStepStatesForDoingEntities(List<NodeCfgStateEntity> entities, EnableCfgStepType subscribeType) {
        List<String> ids = entities.stream().map(e -> e.getNodeId()).collect(Collectors.toList());
        List<NodeStepCfgStateEntity> stepEntities = nodeStepCfgStateDao.findByNodeIds(ids);
        for (NodeCfgStateEntity entity : entities) {
            List<NodeStepCfgStateEntity> nodeStepEntities = stepEntities.stream()
                    .filter(e -> AnlyObjectUtils.equals(e.getNodeId(), entity.getNodeId())).collect(Collectors.toList());
            entity.setDetailedDeployState(buildStepStates(nodeStepEntities, subscribeType, entity));
        }
    }

    /**
     * Appends step items in a fixed order: IFIT, ESQM, DEEPHASH, then the chosen subscription
     * step. Each goes through StepStatusUtil.buildOneStepItem, which receives the string built so
     * far. A missing step type is skipped, and with no matching steps the result stays "".
     */
    private String buildStepStates(List<NodeStepCfgStateEntity> nodeStepEntities, EnableCfgStepType subscribeType,
        NodeCfgStateEntity entity) {
        String stepStates = "";
        Optional<NodeStepCfgStateEntity> ifitStepEntity = findByType(nodeStepEntities,
                EnableCfgStepType.IFIT_IFIT.getValue());
        if (ifitStepEntity.isPresent()) {
            stepStates = StepStatusUtil.buildOneStepItem(ifitStepEntity.get().getStepCfgType(),
                    ifitStepEntity.get().getDeployState(), stepStates);
        }
        Optional<NodeStepCfgStateEntity> esqmStepEntity = findByType(nodeStepEntities,
                EnableCfgStepType.IFIT_ESQM.getValue());
        if (esqmStepEntity.isPresent()) {
            stepStates = StepStatusUtil.buildOneStepItem(esqmStepEntity.get().getStepCfgType(),
                    esqmStepEntity.get().getDeployState(), stepStates);
        }
        Optional<NodeStepCfgStateEntity> deepHashStepEntity = findByType(nodeStepEntities,
                EnableCfgStepType.IFIT_DEEPHASH.getValue());
        if (deepHashStepEntity.isPresent()) {
            stepStates = StepStatusUtil.buildOneStepItem(deepHashStepEntity.get().getStepCfgType(),
                    deepHashStepEntity.get().getDeployState(), stepStates);
        }
        Optional<NodeStepCfgStateEntity> subscriptionStepEntity = findByType(nodeStepEntities, subscribeType.getValue());
        if (subscriptionStepEntity.isPresent()) {
            String subscriptionState = subscriptionStepEntity.get().getDeployState();
            // For a ptn node, a subscription step older than the node row reports the node's own
            // deploy state. With a step update time of 100 and a node update time of 200 the
            // node's state is used; equal times keep the step's state.
            if ("ptn".equals(entity.getDomainType())) {
                if (subscriptionStepEntity.get().getUpdateTime() < entity.getUpdateTime()) {
                    subscriptionState = entity.getDeployState();
                }
            }
            stepStates = StepStatusUtil.buildOneStepItem(subscriptionStepEntity.get().getStepCfgType(),
                    subscriptionState, stepStates);
        }

        return stepStates;
    }

    /**
     * Null-safe match on step type; if several rows share a type, only the first in list order is
     * returned, and none gives an empty Optional.
     */
    private Optional<NodeStepCfgStateEntity> findByType(List<NodeStepCfgStateEntity> nodeStepCfgStateEntities, String type) {
        return nodeStepCfgStateEntities.stream().filter(e -> AnlyObjectUtils.equals(e.getStepCfgType(), type)).findFirst();
    }

    /**
     * 转换成页面返回的结果
     *
     * @param entities 数据
     * @return 返回结果
     */
    private List<GlobalConfiguration> convertToVo(List<NodeCfgStateEntity> entities) {
        // Null or empty input yields an empty list; otherwise there is one GlobalConfiguration per
        // entity, in the same order.
        if (entities == null || entities.isEmpty()) {
            return Collections.emptyList();
        }
        List<GlobalConfiguration> ifitEnableStates = new LinkedList<>();
        for (NodeCfgStateEntity entity : entities) {
            ifitEnableStates.add(IfitEnableStateBuilder.build(entity));
        }
        return ifitEnableStates;
    }

    /**
     * Failure response carrying the exception message, with empty items and a total of zero so
     * callers always get both fields.
     */
    private QueryIfitEnableStateResponse queryFailBadRequest(AnlyServiceException exception) {
        QueryIfitEnableStateResponse response = new QueryIfitEnableStateResponse();
        response.setStatus(QueryIfitEnableStateResponse.StatusEnum.FAIL);
        response.setErrMsg(exception.getMessage());
        response.setItems(Collections.emptyList());
        response.setTotalNum(0L);
        return response;
    }
}
