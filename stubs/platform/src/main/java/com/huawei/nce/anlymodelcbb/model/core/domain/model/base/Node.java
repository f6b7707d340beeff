/*
 * Stand-in for the analytics model's network element (com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node):
 * a device with its inventory properties and its configurations (iFIT, VPN iFIT, learning iFIT, ESQM, KPI anomaly
 * identification, resource prediction, white list).
 */
package com.huawei.nce.anlymodelcbb.model.core.domain.model.base;

import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.NodeCfgAnomalyIdentifyKpi;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.NodeCfgEsqm;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.NodeCfgIfit;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.NodeCfgLearningIfit;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.NodeCfgResourcePredictKpi;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.NodeCfgVpnIfit;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.NodeCfgWhiteList;

import com.huawei.nce.anlymodelcbb.model.core.domain.model.type.NodeType;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Node extends Measurable {
    private static final long serialVersionUID = 1L;

    private static final Map<CapId, Supplier<? extends Config>> MAKERS = new EnumMap<>(CapId.class);

    static {
        MAKERS.put(CapId.IFIT, NodeCfgIfit::new);
        MAKERS.put(CapId.VPNIFIT, NodeCfgVpnIfit::new);
        MAKERS.put(CapId.LEARNIFIT, NodeCfgLearningIfit::new);
        MAKERS.put(CapId.ESQM, NodeCfgEsqm::new);
        MAKERS.put(CapId.ANOMALY_IDENTIFY_KPI, NodeCfgAnomalyIdentifyKpi::new);
        MAKERS.put(CapId.RESOURCE_PREDICT_KPI, NodeCfgResourcePredictKpi::new);
        MAKERS.put(CapId.WHITE_LIST_GROUP, NodeCfgWhiteList::new);
    }

    private Object type = new NodeType();

    private String managementIp;

    private String domainType;

    private String detailDeviceSubType;

    private String detailProductVersion;

    private String realProductVersion;

    private String patchVersion;

    private String regionId;

    private String regionName;

    private String lsrId;

    private Map<String, Interface> ifcs = new LinkedHashMap<>();

    private String area2;

    private String fdn;

    private int isSupportIpranE2EIfit;

    private int isSupportIpranTraceIfit;

    private String phyNeId;

    @Override
    protected Map<CapId, Supplier<? extends Config>> configMakers() {
        return MAKERS;
    }
}
