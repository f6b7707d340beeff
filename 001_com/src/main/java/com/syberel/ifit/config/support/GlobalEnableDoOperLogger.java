/*
 * Writes operation-log entries for the do (apply) side of iFIT/eSQM basic configuration. The
 * constructor stamps the caller's OperLogParams with a source name and an operation name in the
 * request's locale. Each interface method then walks its device list or device-to-reason map and,
 * for each entry, looks up a localized template, formats in the device name (and reason) and
 * passes the text to operLog. operLog overwrites the detail message on that same OperLogParams
 * before every write, so calls on one instance must not overlap.
 */
package com.syberel.ifit.config.support;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.ifit.config.util.DeviceFeatureHelper;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 基础配置Do操作记录日志
 */
public class GlobalEnableDoOperLogger implements GlobalEnableOperLogger {

    /**
     * Captured from the request once in the constructor and reused for every template lookup
     * afterwards.
     */
    private Locale locale;

    private OperLogParams operLogParams;


    /**
     * Mutates the caller's OperLogParams. The source and operation names set here stay fixed for
     * all later entries, and only the detail message changes per entry.
     */
    public GlobalEnableDoOperLogger(OperLogParams operLogParams) {
        this.operLogParams = operLogParams;
        this.locale = ResourceUtil.getRequestLocale();
        this.operLogParams.setSourceName(ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigSource", locale));
        this.operLogParams.setOperName(ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigDo", locale));
    }

    @Override
    public void logDeploySuccess(List<String> deviceNames) {
        // Writes one success entry per device name, in list order; an empty list writes nothing.
        deviceNames.forEach(this::logDeploySuccess);
    }

    private void logDeploySuccess(String deviceName) {
        String detailMsgTemplate = ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigDoSuccess", locale);
        // The template takes the device name as its only argument: for example, a template "%s
        // done" with device "NE1" yields "NE1 done".
        String detailMsg = String.format(detailMsgTemplate, deviceName);
        operLog(true, detailMsg);
    }

    @Override
    public void logDeployIfitFailed(Map<String, String> deviceNameToReason) {
        // Writes one failure entry per map entry, in the map's iteration order. The template
        // receives the device name first and the reason second.
        deviceNameToReason.forEach(this::logDeployIfitFailed);
    }

    private void logDeployIfitFailed(String deviceName, String reason) {
        String template = ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigDoDeployIfitFailed", locale);
        String detailMsg = String.format(template, deviceName, reason);
        operLog(false, detailMsg);
    }

    @Override
    public void logDeployIfitNodeIdFailed(Map<String, String> deviceNameToReason) {
        deviceNameToReason.forEach(this::logDeployIfitNodeIdFailed);
    }

    private void logDeployIfitNodeIdFailed(String deviceName, String reason) {
        String template = ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigDoDeployIfitNodeIdFailed", locale);
        String detailMsg = String.format(template, deviceName, reason);
        operLog(false, detailMsg);
    }

    @Override
    public void logDeepHashFailed(Map<String, String> deviceNameToReason) {
        deviceNameToReason.forEach(this::logDeployDeepHashFailed);
    }

    private void logDeployDeepHashFailed(String deviceName, String reason) {
        String template = ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigDoDeployDeepHashFailed", locale);
        String detailMsg = String.format(template, deviceName, reason);
        operLog(false, detailMsg);
    }

    @Override
    public void logDeployEsqmFailed(Map<String, String> deviceNameToReason) {
        deviceNameToReason.forEach(this::logDeployEsqmFailed);
    }

    private void logDeployEsqmFailed(String deviceName, String reason) {
        String template = ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigDoDeployEsqmFailed", locale);
        // The eSQM and eSQM age-time messages are formatted with Locale.ENGLISH instead of the
        // request locale, which fixes how numeric conversions in the template render. The template
        // lookup itself still uses the request locale.
        String detailMsg = String.format(Locale.ENGLISH, template, deviceName, reason);
        operLog(false, detailMsg);
    }

    @Override
    public void logDeployEsqmAgeTimeFailed(Map<String, String> deviceNameToReason) {
        deviceNameToReason.forEach(this::logDeployEsqmAgeTimeFailed);
    }

    private void logDeployEsqmAgeTimeFailed(String deviceName, String reason) {
        String template = ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigDoDeployEsqmAgeTimeFailed", locale);
        String detailMsg = String.format(Locale.ENGLISH, template, deviceName, reason);
        operLog(false, detailMsg);
    }

    @Override
    public void logDeploySubscriptionFailed(Map<String, String> deviceNameToReason,
            DeviceFeatureHelper.EnumFeature feature) {
        // ESQM selects the eSQM subscription template, and every other feature value, including
        // null, falls back to the iFIT one.
        String msgKey = "";
        if (feature == DeviceFeatureHelper.EnumFeature.ESQM) {
            msgKey = "com.syberel.app.idn5g.esqmBasicConfigDoDeploySubscriptionFailed";
        } else {
            msgKey = "com.syberel.app.idn5g.ifitBasicConfigDoDeploySubscriptionFailed";
        }

        // Copied to an effectively final local so the lambda below can capture it.
        String finalMsgKey = msgKey;
        deviceNameToReason.forEach((deviceName, reason) -> logDeploySubscriptionFailed(deviceName, reason, finalMsgKey));
    }

    private void logDeploySubscriptionFailed(String deviceName, String reason, String msgKey) {
        String template = ResourceUtil.getMessage(msgKey, locale);
        String detailMsg = String.format(template, deviceName, reason);
        operLog(false, detailMsg);
    }

    /**
     * Overwrites the detail message and then writes the entry; the boolean marks it as success or
     * failure.
     */
    private void operLog(boolean successed, String detailMsg) {
        operLogParams.setDetailMsg(detailMsg);
        OperLogUtils.writeLog(operLogParams, successed);
    }
}
