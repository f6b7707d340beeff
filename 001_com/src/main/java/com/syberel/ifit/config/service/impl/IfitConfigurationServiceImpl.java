/*
 * Validates an iFit configuration request, picks a configuration handler from the factory and runs
 * the requested action on it. doConfig runs checkIfitConfigReqValid first, so every later step can
 * rely on a non-null request, a non-null action and the allowed domain, app and solution values.
 * Each AnlyServiceException is turned into a FAIL response carrying its message instead of being
 * rethrown. These come from validation, from an unsupported action or from a handler. A feature
 * with no matching handler also gives a FAIL response, without an exception.
 */
package com.syberel.ifit.config.service.impl;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.syberel.ifit.config.service.IfitConfigurationService;
import com.syberel.ifit.config.service.configuration.IfitConfigurationConfig;
import com.syberel.ifit.config.service.factory.IfitConfigurationFactory;
import com.syberel.ifit.config.util.NodeIdPlanUtil;
import com.syberel.sqmipranservice.model.ConfigItem;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IfitConfigResp;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 *
 * IfitConfigurationService接口实现类
 *
 */
@Component
public class IfitConfigurationServiceImpl implements IfitConfigurationService {
    private static final Logger LOGGER = LoggerFactory.getLogger(IfitConfigurationServiceImpl.class);
    /**
     * Measureable type for which DO requests are checked against the node-id plan before any
     * handler is called.
     */
    private static final String ENABLE_NODE = "node";

    /**
     * Resolves a feature key, or the domain type joined to the feature key, to the handler that
     * performs the configuration.
     */
    @Autowired
    private IfitConfigurationFactory ifitConfigurationFactory;

    @Autowired
    private NodeIdPlanUtil nodeIdPlanUtil;

    @Override
    public IfitConfigResp doConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        // A null request is only kept out of the Begin log here; validation below still rejects
        // it, and the catch turns that into a FAIL response.
        if (Objects.nonNull(ifitConfigReq)) {
            LOGGER.warn(
                "[IfitConfig] Begin feature: {} action: {} domainType: {} app: {} solution: {} " + "measureableType: {}",
                ifitConfigReq.getFeature(), ifitConfigReq.getAction(), ifitConfigReq.getDomainType(),
                ifitConfigReq.getApp(), ifitConfigReq.getSolution(), ifitConfigReq.getMeasureableType());
        }
        IfitConfigResp ifitConfigResp;
        try {
            checkIfitConfigReqValid(ifitConfigReq);
            // The lookup first uses the bare feature; only when that yields null is the domain
            // type prefixed to it, so domain "ip" with feature F is looked up again as "ipF".
            IfitConfigurationConfig ifitConfig =
                ifitConfigurationFactory.getIfitConfigService(ifitConfigReq.getFeature());
            if (Objects.isNull(ifitConfig)) {
                ifitConfig = ifitConfigurationFactory.getIfitConfigService(
                    ifitConfigReq.getDomainType() + ifitConfigReq.getFeature());
            }
            // Neither key matched: reported as an invalid feature without throwing, so the End log
            // below still runs.
            if (Objects.isNull(ifitConfig)) {
                LOGGER.error("Get IfitConfig failed by feature = {}", ifitConfigReq.getFeature());
                ifitConfigResp = toIfitConfigFailResp("param feature is inValid");
            } else {
                ifitConfigResp = beginToDoConfig(context, ifitConfig, ifitConfigReq);
            }
            LOGGER.info(
                "[IfitConfig] End feature: {} action: {} domainType: {} app: {} solution {} " + "measureableType {}",
                ifitConfigReq.getFeature(), ifitConfigReq.getAction(), ifitConfigReq.getDomainType(),
                ifitConfigReq.getApp(), ifitConfigReq.getSolution(), ifitConfigReq.getMeasureableType());
        } catch (AnlyServiceException e) {
            // Validation, unsupported-action and handler failures all land here, and the End log
            // is skipped for them.
            LOGGER.error("[IfitConfig] Fail to doConfig exception : {} ", e);
            ifitConfigResp = toIfitConfigFailResp(e.getMessage());
        }
        return ifitConfigResp;
    }

    /**
     * Dispatches on the action to the matching handler method. The action is non-null here because
     * checkActionValid already ran, so calling equals on it is fine. An action other than DO,
     * UNDO, MODIFY, START or STOP throws, and doConfig turns that into a FAIL response.
     */
    private IfitConfigResp beginToDoConfig(HttpContext context, IfitConfigurationConfig ifitConfig,
        IfitConfigReq ifitConfigReq) throws AnlyServiceException {
        IfitConfigResp ifitConfigResp;
        if (ifitConfigReq.getAction().equals(IfitConfigReq.ActionEnum.DO)) {
            ifitConfigResp = ifitConfig.doConfig(context, ifitConfigReq);
        } else if (ifitConfigReq.getAction().equals(IfitConfigReq.ActionEnum.UNDO)) {
            ifitConfigResp = ifitConfig.undoConfig(context, ifitConfigReq);
        } else if (ifitConfigReq.getAction().equals(IfitConfigReq.ActionEnum.MODIFY)) {
            ifitConfigResp = ifitConfig.modifyConfig(context, ifitConfigReq);
        } else if (ifitConfigReq.getAction().equals(IfitConfigReq.ActionEnum.START)) {
            ifitConfigResp = ifitConfig.startConfig(context, ifitConfigReq);
        } else if (ifitConfigReq.getAction().equals(IfitConfigReq.ActionEnum.STOP)) {
            ifitConfigResp = ifitConfig.stopConfig(context, ifitConfigReq);
        } else {
            LOGGER.error("IfitConfigReq action = {} is inValid", ifitConfigReq.getAction());
            throw new AnlyServiceException("param action is inValid");
        }
        return ifitConfigResp;
    }

    /**
     * Checks stop at the first failure, so the message names only the first problem: domain, app,
     * action, node-id plan, required fields, then solution. The node-id plan check runs before
     * configItems is known to be non-empty, so it guards the empty case itself.
     */
    private void checkIfitConfigReqValid(IfitConfigReq ifitConfigReq) throws AnlyServiceException {
        if (Objects.isNull(ifitConfigReq)) {
            throw new AnlyServiceException("ifitConfigReq is null");
        }
        checkDomainValid(ifitConfigReq.getDomainType());
        checkAppValid(ifitConfigReq.getApp());
        checkActionValid(ifitConfigReq.getAction());
        checkNodeIdPlanValid(ifitConfigReq.getAction(), ifitConfigReq.getConfigItems(),
            ifitConfigReq.getMeasureableType());
        if (StringUtils.isEmpty(ifitConfigReq.getFeature()) || StringUtils.isEmpty(ifitConfigReq.getMeasureableType())
            || CollectionUtils.isEmpty(ifitConfigReq.getConfigItems())) {
            throw new AnlyServiceException("get ifitConfigReq feature or solution or configItems is null");
        }
        // Solution must be exactly "MobileCarrier"; a null solution fails as well, since
        // Objects.equals is null-safe.
        if (!Objects.equals(ifitConfigReq.getSolution(), "MobileCarrier")) {
            throw new AnlyServiceException("get ifitConfigReq solution is inValid");
        }
    }

    /**
     * Accepts only "SRV6" or "5GIDN", compared case-sensitively; null is rejected.
     */
    private void checkAppValid(String app) throws AnlyServiceException {
        if (!Objects.equals(app, "SRV6") && !Objects.equals(app, "5GIDN")) {
            throw new AnlyServiceException("get ifitConfigReq app is inValid");
        }
    }

    /**
     * Accepts only the lowercase domains "ip" or "ptn"; "IP" or null fail.
     */
    private void checkDomainValid(String domain) throws AnlyServiceException {
        if (!Objects.equals(domain, "ip") && !Objects.equals(domain, "ptn")) {
            throw new AnlyServiceException("get ifitConfigReq domainType is inValid");
        }
    }

    private void checkActionValid(IfitConfigReq.ActionEnum action) throws AnlyServiceException {
        if (Objects.isNull(action) || StringUtils.isEmpty(action.name())) {
            throw new AnlyServiceException("get ifitConfigReq aciton is null");
        }
    }

    /**
     * Only DO requests with measureable type "node" and at least one item are checked. The item
     * ids are collected in order and passed to the plan utility, and a true result rejects the
     * whole request. UNDO, MODIFY and other types skip the check.
     */
    private void checkNodeIdPlanValid(IfitConfigReq.ActionEnum action, List<ConfigItem> configItems,
        String enableType) throws AnlyServiceException {
        if (IfitConfigReq.ActionEnum.DO.equals(action) && ENABLE_NODE.equals(enableType)
            && !CollectionUtils.isEmpty(configItems)) {
            List<String> neIds = configItems.stream().map(ConfigItem::getId)
                .collect(Collectors.toList());
            boolean isExceed = nodeIdPlanUtil.enableNesExceedNodeIdPlan(neIds);
            if (isExceed) {
                throw new AnlyServiceException("get ifitConfigReq nes to exceed node-id planning");
            }
        }
    }

    /**
     * Builds a FAIL response with only the status and message set.
     */
    private IfitConfigResp toIfitConfigFailResp(String errMsg) {
        IfitConfigResp ifitConfigResp = new IfitConfigResp();
        ifitConfigResp.setStatus(IfitConfigResp.StatusEnum.FAIL);
        ifitConfigResp.setErrMsg(errMsg);
        return ifitConfigResp;
    }

}
