/*
 * Stand-in for the analytics model's capability ids (com.huawei.nce.anlymodelcbb.model.core.domain.model.base.CapId):
 * the kinds of configuration a measurable object (node, interface, VRF, VLL service) can carry.
 */
package com.huawei.nce.anlymodelcbb.model.core.domain.model.base;

public enum CapId {
    IFIT("ifit"),
    VPNIFIT("vpnIfit"),
    LEARNIFIT("learnIfit"),
    ESQM("esqm"),
    ANOMALY_IDENTIFY_KPI("anomalyIdentifyKpi"),
    RESOURCE_PREDICT_KPI("resourcePredictKpi"),
    WHITE_LIST_GROUP("whiteListGroup");

    private final String value;

    CapId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
