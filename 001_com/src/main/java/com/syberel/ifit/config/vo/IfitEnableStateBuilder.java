package com.syberel.ifit.config.vo;

import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.pool.StepStatusUtil;
import com.syberel.sqmipranservice.model.GlobalConfiguration;
import com.syberel.sqmipranservice.model.StepState;

import java.util.List;

/**
 * Copies a stored node configuration state entity into the GlobalConfiguration model field by
 * field. The entity's detailed deploy state string is turned into a list of step states through
 * StepStatusUtil, using a parser chosen by config type.
 */
public final class IfitEnableStateBuilder {

    private IfitEnableStateBuilder() {
    }

    public static GlobalConfiguration build(NodeCfgStateEntity entity) {
        GlobalConfiguration configuration = new GlobalConfiguration();
        configuration.setNodeId(entity.getNodeId());
        configuration.setNodeNativeId(entity.getNodeNativeId());
        configuration.setNodeRssUuid(entity.getNodeRssUuid());
        configuration.setDeviceName(entity.getDeviceName());
        configuration.setDeviceType(entity.getDeviceType());
        configuration.setDeviceIp(entity.getDeviceIp());
        configuration.setVpnName(entity.getVpnName());
        configuration.setRegionId(entity.getRegionId());
        configuration.setRegionName(entity.getRegionName());
        configuration.setUpdateTime(entity.getUpdateTime());
        configuration.setDeployState(entity.getDeployState());
        configuration.setIsEnableEsqm(entity.isEsqmEnabled());
        configuration.setIsEnableIfit(entity.isIfitEnabled());
        List<StepState> stepStates;
        // The cfgType "KPI" selects the KPI-specific parser, and any other type uses the general
        // UI parser. Calling equals on the literal means a null cfgType takes the general branch
        // instead of throwing.
        if ("KPI".equals(entity.getCfgType())) {
            stepStates = StepStatusUtil.parseDetailStateForKpiUi(entity.getDetailedDeployState());
        } else {
            stepStates = StepStatusUtil.parseDetailStateForUi(entity.getDetailedDeployState());
        }
        configuration.setDeployStepStates(stepStates);
        configuration.setSolution(entity.getSolution());
        configuration.setDomainType(entity.getDomainType());
        configuration.setArea2(entity.getArea2());
        // A null ifit node id is reported as 0; otherwise its intValue is used.
        configuration.setIfitNodeId(entity.getIfitNodeId() == null ? 0 : entity.getIfitNodeId().intValue());
        return configuration;
    }
}
