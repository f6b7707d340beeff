/*
 * Shared import-row validation for device-backed targets such as PTN99 and RTN. validate checks
 * the row's address, port and loopCheck flag, then looks up the inventory device by the row's key.
 * It copies the row values into that device record and hands the record to the subclass's
 * genTargetInfo before the parent validation. Subclasses supply the port rule and its error
 * message through two abstract hooks, and the package-visible constants let them reuse the port
 * bounds and map keys.
 */
package com.syberel.app.network.template.targetdev.process;

import com.huawei.sqm.SqmException;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.huawei.sqm.util.BaseCommonMgmtUtil;
import com.syberel.cbb.common.util.StringTools;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * XTN类目标设备的公共处理
 */
public abstract class TargetXTNProcess extends TargetDevProcess {

    static final int RECNUMPERPAGE = 3000;

    static final int INT_863 = 863;

    static final int INT_862 = 862;

    static final int MIN_REFLECT_PORT = 1025;

    static final String TAR_ADDRESS = "targetAddress";

    static final String TAR_PORT = "targetPort";

    static final String LOOP_CHECK = "loopCheck";

    static final String[] KEY_ATTR = {"targetDevName", "targetIFShowName"};

    static final String[] EXPORT_ATTRIBUTES = {"devName", "showName", "ipAddress"};

    static final int MAX_REFLECT_PORT = 65535;

    /**
     * Kept when the port fails its check, so the device record and the target entry then carry -1.
     */
    private static final int INVALID_REFLECT_PORT = -1;

    /**
     * Adds the subclass's own invalid-port error for the given row.
     */
    abstract void fillTwampPortInvalid(Locale locale, int rowNum, UIErrors uiErrors);

    /**
     * Must return false for anything Integer.parseInt cannot read, because validate parses the
     * port only when this returns true.
     */
    abstract boolean validateServerPort(Object targetPort);

    @Override
    public boolean validate(ImportData importData, Map<String, Map<String, Object>> targetDevList,
                            TestVo twampTask, UIErrors uiErrors, Locale locale) {
        // An empty list is thrown as an exception rather than reported per row, since no row could
        // match a device.
        if (null == targetDevList || targetDevList.isEmpty()) {
            throw new SqmException("Target Device List is empty.");
        }
        int rowNum = importData.getRowNum();
        Map<String, Object> map = importData.getDataMap();
        // Each check below adds to uiErrors and continues, so one row can collect several errors.
        String targetIP = StringTools.defaultString(map.get(TAR_ADDRESS));

        if (!BaseCommonMgmtUtil.validateIpv4(targetIP) && !BaseCommonMgmtUtil.validateIpv6(targetIP)) {
            TemplateImportAndExportUtils.fillUIErrors(
                    new UIErrorParams("com.syberel.app.network.addressType",
                            "template.target.ptn79.targetAddrErr",
                            "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
        }

        int intPort = INVALID_REFLECT_PORT;
        if (!validateServerPort(map.get(TAR_PORT))) {
            fillTwampPortInvalid(locale, rowNum, uiErrors);
        } else {
            intPort = Integer.parseInt(String.valueOf(map.get(TAR_PORT)));
        }

        // Flags a loopCheck value other than "true" or "false".
        if (StringTools.isParamsContainInvalid(map, LOOP_CHECK, Arrays.asList("true", "false"))) {
            TemplateImportAndExportUtils.fillUIErrors(
                    new UIErrorParams("com.syberel.app.network.loopCheck",
                            "template.target.ptn79.loopCheckErr",
                            "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
        }

        // getKeyValue builds the lookup key from the row; a missing or empty match reports a
        // device error and skips target generation.
        Map<String, Object> twampDev = targetDevList.get(getKeyValue(map));
        if (MapUtils.isNotEmpty(twampDev)) {
            // The entry stored in targetDevList is updated in place with this row's values, which
            // genTargetInfo then reads.
            twampDev.put(LOOP_CHECK, map.get(LOOP_CHECK));
            twampDev.put(TAR_ADDRESS, targetIP);
            twampDev.put(TAR_PORT, intPort);
            this.genTargetInfo(twampTask, twampDev);
            super.validate(importData, targetDevList, twampTask, uiErrors, locale);
        } else {
            TemplateImportAndExportUtils.fillUIErrors(
                    new UIErrorParams("template.target.dev.error",
                            "template.target.dev.error",
                            "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
        }

        // True means at least one error is recorded in uiErrors.
        return uiErrors.isHaveError();
    }

    @Override
    public int getRecNumPerPage() {
        return RECNUMPERPAGE;
    }

    @Override
    protected String[] getKeyAttr() {
        return ArrayUtils.clone(KEY_ATTR);
    }

    @Override
    protected String[] getExportAttributes() {
        return ArrayUtils.clone(EXPORT_ATTRIBUTES);
    }

}
