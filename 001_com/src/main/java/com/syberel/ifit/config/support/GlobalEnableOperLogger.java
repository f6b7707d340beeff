package com.syberel.ifit.config.support;

import com.syberel.ifit.config.util.DeviceFeatureHelper;

import java.util.List;
import java.util.Map;

/**
 * 1、Do操作：日志包含基础配置失败详情（iFIT/DeepHash/eSQM/eSQM老化时间）
 * 2、Undo操作：日志包含撤销失败详情（iFIT/DeepHash/eSQM），不支持eSQM老化时间
 */
public interface GlobalEnableOperLogger {
    /**
     * 下发成功
     *
     * @param devices 下发的设备
     */
    void logDeploySuccess(List<String> devices);

    /**
     * 下发iFIT配置失败
     *
     * @param deviceNameToReason 设备名称 -> 失败原因
     */
    void logDeployIfitFailed(Map<String, String> deviceNameToReason);

    /**
     * 下发iFIT NodeId到网元失败
     *
     * @param deviceNameToReason 设备名称 -> 失败原因
     */
    void logDeployIfitNodeIdFailed(Map<String, String> deviceNameToReason);

    /**
     * 下发DeepHash失败
     *
     * @param deviceNameToReason 设备名称 -> 失败原因
     */
    void logDeepHashFailed(Map<String, String> deviceNameToReason);

    /**
     * 下发eSQM失败
     *
     * @param deviceNameToReason 设备名称 -> 失败原因
     */
    void logDeployEsqmFailed(Map<String, String> deviceNameToReason);


    /**
     * 下发eSQM老化时间失败
     *
     * @param deviceNameToReason 设备名称 -> 失败原因
     */
    void logDeployEsqmAgeTimeFailed(Map<String, String> deviceNameToReason);

    /**
     * 下发iFIT/eSQM订阅失败
     *
     * @param deviceNameToReason 设备名称 -> 失败原因
     * @param feature            下发的功能
     */
    void logDeploySubscriptionFailed(Map<String, String> deviceNameToReason, DeviceFeatureHelper.EnumFeature feature);
}
