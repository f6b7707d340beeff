/*
 * Handles raw-IP targets, where the target is given by address and port in the import row rather
 * than chosen from inventory. Interfaces are queried by the named inventory query with no
 * conditions. validate checks the row's address and port, fills in the device id and name itself,
 * builds a single target entry, then runs the parent's validation. Unlike the XTN subclasses it
 * does not require a non-empty device list.
 */
package com.syberel.app.network.template.targetdev.process;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.huawei.sqm.util.BaseCommonMgmtUtil;
import com.syberel.app.network.template.InventoryTemplateUtils;
import com.syberel.app.network.template.utils.CommProcessUtil;
import com.syberel.cbb.common.util.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 目标设备为RAWIP的处理类
 */
public class TargetRAWIPProcess extends TargetDevProcess {


    private static final int RECNUMPERPAGE = 3000;

    private static final String TAR_ADDRESS = "targetAddress";

    private static final String TAR_NAME = "targetName";

    private static final String TAR_DEV_ID = "targetDeviceId";

    private static final String[] KEY_ATTR = {"showName"};

    private static final String[] EXPORT_ATTRIBUTES = {"showName", "ipAddress"};

    /**
     * Upper bound of the reflector port range passed to CommProcessUtil.validateInteger, with 1 as
     * the lower bound.
     */
    private static final int MAX = 65535;

    /**
     * Used when targetPort is missing, so an absent port falls below the lower bound of 1 and is
     * reported instead of skipped.
     */
    private static final String INVALID_PORT = "-1";

    @Override
    protected String queryDeviceFromInv(int curPage, int recNumPerPage) throws ServiceException {
        // Passes null conditions, so only paging limits the interface query.
        return InventoryTemplateUtils.
                queryInventories("queryDstIPInterface", null, curPage, recNumPerPage, "showName");
    }

    @Override
    public boolean validate(ImportData importData, Map<String, Map<String, Object>> targetDevList, TestVo testVo,
                            UIErrors errors, Locale locale) {
        int rowNum = importData.getRowNum();
        Map<String, Object> map = importData.getDataMap();
        // Errors are collected, not thrown: a row with a bad address or port still goes on to
        // build target info.
        String targetIP = StringTools.defaultString(map.get(TAR_ADDRESS));

        if (!BaseCommonMgmtUtil.validateIpv4(targetIP) && !BaseCommonMgmtUtil.validateIpv6(targetIP)) {
            TemplateImportAndExportUtils.fillUIErrors(
                    new UIErrorParams("twampTest.targetAddress",
                            "twampTest.targetAddressIsWrong",
                            "com.syberel.app.network.TestCase", locale, rowNum), errors);
        }

        if (!CommProcessUtil.validateInteger(
                StringTools.defaultString(map.get("targetPort"), INVALID_PORT), 1, MAX)) {
            TemplateImportAndExportUtils.fillUIErrors(
                    new UIErrorParams("twampTest.reflectorPort",
                            "com.syberel.app.network.twamp.reflectorPortTipNE",
                            "com.syberel.app.network.TestCase", locale, rowNum), errors);
        }

        // Resolves the target id: a blank name makes the IP serve as both id and name; a name
        // found in targetDevList gives that entry's uuid; an unknown name falls back to the IP as
        // id but keeps the given name.
        String tarName = StringTools.defaultString(map.get(TAR_NAME));
        if (StringUtils.isEmpty(tarName)) {
            // Writes back into the row's own data map, which genTargetInfo reads next.
            map.put("targetDeviceId", targetIP);
            map.put(TAR_NAME, targetIP);
        } else {
            Map<String, Object> targetNe = targetDevList.get(tarName);
            if (Objects.isNull(targetNe)) {
                map.put("targetDeviceId", targetIP);
            } else {
                map.put("targetDeviceId", targetNe.get("uuid"));
            }
        }
        // Target info is put on the task before the parent validation runs.
        this.genTargetInfo(testVo, map);
        super.validate(importData, targetDevList, testVo, errors, locale);
        // Returns true when the errors object holds an error, including any added by the parent
        // validation.
        return errors.isHaveError();
    }

    @Override
    public void genTargetInfo(TestVo twampTask, Map<String, Object> twampDev) {
        List<Map<String, String>> targetAdds = new ArrayList<>();
        Map<String, String> targetAddsMap = new HashMap<>();

        targetAddsMap.put(TAR_ADDRESS, String.valueOf(twampDev.get(TAR_ADDRESS)));
        // The row's targetPort becomes reflectorPort; a missing key yields the text "null".
        targetAddsMap.put("reflectorPort", String.valueOf(twampDev.get("targetPort")));
        targetAddsMap.put("targetDeviceId", String.valueOf(twampDev.get("targetDeviceId")));
        targetAddsMap.put("targetDeviceType", EnumTargetDeviceType.RAWIP.name());
        targetAddsMap.put(TAR_NAME, String.valueOf(twampDev.get(TAR_NAME)));

        targetAdds.add(targetAddsMap);
        twampTask.setTargetAdds(targetAdds);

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
