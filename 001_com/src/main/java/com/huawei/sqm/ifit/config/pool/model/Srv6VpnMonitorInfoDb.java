/*
 * Holds a monitor record as stored, on top of the shared base fields, with two separate measure
 * modes: the one first configured and the one now in effect. IfitConvertUtil reads only the first
 * of these when it builds the outward object.
 */
package com.huawei.sqm.ifit.config.pool.model;

import com.syberel.sqmipranservice.model.Srv6VpnMonitorBaseInfo;
import com.syberel.sqmipranservice.model.Srv6VpnMonitorInfo;

/**
 * db用
 */
public class Srv6VpnMonitorInfoDb extends Srv6VpnMonitorBaseInfo {

    /**
     * 原始探测模式
     */
    private Srv6VpnMonitorInfo.MeasureModeEnum originMeasureMode;

    /**
     * 当前探测模式
     */
    private Srv6VpnMonitorInfo.MeasureModeEnum currentMeasureMode;

    public Srv6VpnMonitorInfo.MeasureModeEnum getOriginMeasureMode() {
        return originMeasureMode;
    }

    /**
     * IfitConvertUtil.convert never passes this value to setMeasureMode; it uses the original mode
     * instead.
     */
    public Srv6VpnMonitorInfo.MeasureModeEnum getCurrentMeasureMode() {
        return currentMeasureMode;
    }

    public void setOriginMeasureMode(Srv6VpnMonitorInfo.MeasureModeEnum originMeasureMode) {
        this.originMeasureMode = originMeasureMode;
    }

    public void setCurrentMeasureMode(Srv6VpnMonitorInfo.MeasureModeEnum currentMeasureMode) {
        this.currentMeasureMode = currentMeasureMode;
    }
}
