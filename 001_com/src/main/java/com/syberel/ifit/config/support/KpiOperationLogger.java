/*
 * Implements the operation-logger interface only to carry an OperLogParams. Each of the seven
 * logging methods throws UnsupportedOperationException for any input, and the params given to the
 * constructor come back unchanged through getOperLogParams. Unlike the do and undo loggers, the
 * constructor sets no source or operation name, so the caller's params keep whatever values they
 * already hold.
 */
package com.syberel.ifit.config.support;

import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.util.DeviceFeatureHelper;

import java.util.List;
import java.util.Map;

/**
 * KPI性能监控订阅下发操作日志
 */
public class KpiOperationLogger implements GlobalEnableOperLogger {

    private OperLogParams operLogParams;


    public KpiOperationLogger(OperLogParams operLogParams) {
        this.operLogParams = operLogParams;
    }

    @Override
    public void logDeploySuccess(List<String> devices) {
        // Callers holding this object as a GlobalEnableOperLogger must not call any of these
        // methods, since each one throws regardless of its arguments.
        throw new UnsupportedOperationException();
    }

    @Override
    public void logDeployIfitFailed(Map<String, String> deviceNameToReason) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void logDeployIfitNodeIdFailed(Map<String, String> deviceNameToReason) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void logDeepHashFailed(Map<String, String> deviceNameToReason) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void logDeployEsqmFailed(Map<String, String> deviceNameToReason) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void logDeployEsqmAgeTimeFailed(Map<String, String> deviceNameToReason) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void logDeploySubscriptionFailed(Map<String, String> deviceNameToReason,
            DeviceFeatureHelper.EnumFeature feature) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the same object passed to the constructor, not a copy.
     */
    public OperLogParams getOperLogParams() {
        return operLogParams;
    }

}
