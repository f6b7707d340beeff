/*
 * Same shape as ReuseMepParams but carries RMEPModel values per OAM type; the constructor hands
 * both MA configurations and both names to ReuseXmepParams and keeps the map reference as passed.
 */
package com.syberel.y1731.model;

import com.huawei.sqm.network.y1731.ems.MAModel;
import com.huawei.sqm.network.y1731.ems.RMEPModel;

import java.util.Map;

public class ReuseRmepParams extends ReuseXmepParams {
    private Map<OamType.OamTypeEnum, RMEPModel> rmepMap;

    public ReuseRmepParams(MAModel currentConfig, MAModel oppositeConfig, String currTpName, String oppTpName, Map<OamType.OamTypeEnum, RMEPModel> rmepMap) {
        super(currentConfig, oppositeConfig, currTpName, oppTpName);
        this.rmepMap = rmepMap;
    }

    public Map<OamType.OamTypeEnum, RMEPModel> getRmepMap() {
        return rmepMap;
    }

    public void setRmepMap(Map<OamType.OamTypeEnum, RMEPModel> rmepMap) {
        this.rmepMap = rmepMap;
    }
}
