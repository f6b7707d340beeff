/*
 * Parameter holder that adds a map from OAM type to MEPModel on top of the current and opposite MA
 * configurations kept by ReuseXmepParams; the map is stored as given, with no copy or null check.
 */
package com.syberel.y1731.model;

import com.huawei.sqm.network.y1731.ems.MAModel;
import com.huawei.sqm.network.y1731.ems.MEPModel;

import java.util.Map;

public class ReuseMepParams extends ReuseXmepParams {
    private Map<OamType.OamTypeEnum, MEPModel> mepMap;

    public ReuseMepParams(MAModel currentConfig, MAModel oppositeConfig, String currTpName, String oppTpName, Map<OamType.OamTypeEnum, MEPModel> mepMap) {
        super(currentConfig, oppositeConfig, currTpName, oppTpName);
        this.mepMap = mepMap;
    }

    public Map<OamType.OamTypeEnum, MEPModel> getMepMap() {
        return mepMap;
    }

    public void setMepMap(Map<OamType.OamTypeEnum, MEPModel> mepMap) {
        this.mepMap = mepMap;
    }
}
