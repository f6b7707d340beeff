/*
 * Mutable base holder pairing an MA configuration for the current side with one for the opposite
 * side, plus a name for each side; ReuseMepParams and ReuseRmepParams extend it with per-OAM-type
 * maps.
 */
package com.syberel.y1731.model;

import com.huawei.sqm.network.y1731.ems.MAModel;

public class ReuseXmepParams {

    private MAModel currentConfig;
    private MAModel oppositeConfig;

    private String currTpName;
    private String oppTpName;

    public MAModel getCurrentConfig() {
        return currentConfig;
    }

    public MAModel getOppositeConfig() {
        return oppositeConfig;
    }

    public String getCurrTpName() {
        return currTpName;
    }

    public String getOppTpName() {
        return oppTpName;
    }

    public void setCurrentConfig(MAModel currentConfig) {
        this.currentConfig = currentConfig;
    }

    public void setOppositeConfig(MAModel oppositeConfig) {
        this.oppositeConfig = oppositeConfig;
    }

    public void setCurrTpName(String currTpName) {
        this.currTpName = currTpName;
    }

    public void setOppTpName(String oppTpName) {
        this.oppTpName = oppTpName;
    }

    /**
     * Stores all four values by reference with no validation, so any of them may be null, and each
     * setter later replaces one of them on its own.
     */
    public ReuseXmepParams(MAModel currentConfig, MAModel oppositeConfig, String currTpName, String oppTpName) {
        this.currentConfig = currentConfig;
        this.oppositeConfig = oppositeConfig;
        this.currTpName = currTpName;
        this.oppTpName = oppTpName;
    }
}
