/*
 * Writes operation-log entries for undoing the iFIT/eSQM global enable, with undo message keys in
 * place of the do-side ones. The constructor fills the caller's OperLogParams with the source name
 * and the undo operation name in the request locale. Each logging method then formats a localized
 * template per device and writes it through operLog, which replaces the detail message before each
 * write. The eSQM age-time method is the one operation this class refuses: it throws
 * UnsupportedOperationException, so undo flows must not report that failure through it.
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
 * iFIT/eSQM全局撤销使能操作日志
 */
public class GlobalEnableUndoGlobalEnableOperLogger implements GlobalEnableOperLogger {

    /**
     * Read once from the current request at construction; all later lookups reuse it.
     */
    private Locale locale;

    private OperLogParams operLogParams;


    /**
     * Sets the source and undo operation names on the caller's params object, and they persist
     * across every entry this logger writes.
     */
    public GlobalEnableUndoGlobalEnableOperLogger(OperLogParams operLogParams) {
        this.operLogParams = operLogParams;
        this.locale = ResourceUtil.getRequestLocale();
        this.operLogParams.setSourceName(ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigSource", locale));
        this.operLogParams.setOperName(ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigUndo", locale));
    }

    @Override
    public void logDeploySuccess(List<String> deviceNames) {
        // Writes one success entry per device, in list order; nothing is written for an empty
        // list.
        deviceNames.forEach(this::logDeploySuccess);
    }

    private void logDeploySuccess(String deviceName) {
        String detailMsgTemplate = ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigUndoSuccess", locale);
        String detailMsg = String.format(detailMsgTemplate, deviceName);
        operLog(true, detailMsg);
    }

    @Override
    public void logDeployIfitFailed(Map<String, String> deviceNameToReason) {
        // Each map entry becomes one failure entry. The template's first argument is the device
        // name and its second is the reason.
        deviceNameToReason.forEach(this::logDeployIfitFailed);
    }

    private void logDeployIfitFailed(String deviceName, String reason) {
        String template = ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigUndoDeployIfitFailed", locale);
        String detailMsg = String.format(template, deviceName, reason);
        operLog(false, detailMsg);
    }

    @Override
    public void logDeployIfitNodeIdFailed(Map<String, String> deviceNameToReason) {
        deviceNameToReason.forEach(this::logDeployIfitNodeIdFailed);
    }

    private void logDeployIfitNodeIdFailed(String deviceName, String reason) {
        String template = ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigUndoDeployIfitNodeIdFailed", locale);
        String detailMsg = String.format(template, deviceName, reason);
        operLog(false, detailMsg);
    }

    @Override
    public void logDeepHashFailed(Map<String, String> deviceNameToReason) {
        deviceNameToReason.forEach(this::logDeployDeepHashFailed);
    }

    private void logDeployDeepHashFailed(String deviceName, String reason) {
        String detailMsgTemplate = ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigUndoDeployDeepHashFailed", locale);
        // In this class only the DeepHash message is formatted with Locale.ENGLISH; the other undo
        // messages use the default locale.
        String detailMsg = String.format(Locale.ENGLISH, detailMsgTemplate, deviceName, reason);
        operLog(false, detailMsg);
    }

    @Override
    public void logDeployEsqmFailed(Map<String, String> deviceNameToReason) {
        deviceNameToReason.forEach(this::logDeployEsqmFailed);
    }

    private void logDeployEsqmFailed(String deviceName, String reason) {
        String template = ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigUndoDeployEsqmFailed", locale);
        String detailMsg = String.format(template, deviceName, reason);
        operLog(false, detailMsg);
    }

    @Override
    public void logDeployEsqmAgeTimeFailed(Map<String, String> deviceNameToReason) {
        // Throws for every input, including an empty map.
        throw new UnsupportedOperationException();
    }

    @Override
    public void logDeploySubscriptionFailed(Map<String, String> deviceNameToReason,
            DeviceFeatureHelper.EnumFeature feature) {
        String msgKey = "";
        // Only ESQM picks the eSQM undo key; any other feature, including null, uses the iFIT undo
        // key.
        if (feature == DeviceFeatureHelper.EnumFeature.ESQM) {
            msgKey = "com.syberel.app.idn5g.esqmBasicConfigUndoDeploySubscriptionFailed";
        } else {
            msgKey = "com.syberel.app.idn5g.ifitBasicConfigUndoDeploySubscriptionFailed";
        }

        String finalMsgKey = msgKey;
        deviceNameToReason.forEach((deviceName, reason) -> logDeploySubscriptionFailed(deviceName, reason, finalMsgKey));
    }

    private void logDeploySubscriptionFailed(String deviceName, String reason, String msgKey) {
        String template = ResourceUtil.getMessage(msgKey, locale);
        String detailMsg = String.format(template, deviceName, reason);
        operLog(false, detailMsg);
    }

    /**
     * Replaces the detail message and writes one entry flagged as success or failure.
     */
    private void operLog(boolean successed, String detailMsg) {
        operLogParams.setDetailMsg(detailMsg);
        OperLogUtils.writeLog(operLogParams, successed);
    }
}
