/*
 * Checks one imported test-case row against the source devices already looked up by key, and on a
 * match hands that device to a subclass to fill the row's TestVo. validate records nickname,
 * IP-type and missing-device errors in the shared UIErrors. It finds the device by the row's
 * getKeyValue key and copies the row's srcIpAddressType into that device map. It then calls
 * genSourceInfo. Because of this order, genSourceInfo and validateIpAddress can read the IP type
 * from the device map rather than from the row.
 */
package com.syberel.app.network.template.sourcedev.process;

import com.huawei.baize.web.base.ipaddress.AddressCheckUtils;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.syberel.app.network.template.DevProcess;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public abstract class SourceDevProcess extends DevProcess {
    /**
     * Column key read from the import row and also written into the matched device map, so later
     * steps that only get the device map still see the row's IP type.
     */
    private static final String SRC_IP_TYPE = "srcIpAddressType";

    /**
     * Destination-side IP type column; only validateIpType reads it, to compare with the source
     * type.
     */
    private static final String SINK_IP_TYPE = "targtIpAddressType";

    /**
     * Returns true as soon as a device matches the row's key, even if nickname or IP-type errors
     * were recorded. Otherwise it records a not-found error and returns uiErrors.isHaveError().
     * Every error carries importData's row number.
     */
    public boolean validate(ImportData importData, Map<String, Map<String, Object>> srcDevMap, TestVo testVo,
        UIErrors uiErrors, Locale locale) {
        int rowNum = importData.getRowNum();
        // With no source devices at all no lookup can succeed, so one error is recorded and the
        // nickname, IP-type and device checks are all skipped.
        if (CollectionUtils.isEmpty(srcDevMap)) {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(
                "com.syberel.app.network.sourceDevIsEmpty",
                "com.syberel.app.network.sourceDevIsEmpty.error",
                "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
            return uiErrors.isHaveError();
        }
        Map<String, Object> map = importData.getDataMap();
        // An absent nickname skips both branches. A valid one is stored on testVo. An invalid one
        // records an error but processing goes on.
        if (null != map.get("nickName") && validateNickName(String.valueOf(map.get("nickName")))) {
            testVo.setNickName(String.valueOf(map.get("nickName")));
        }
        if (null != map.get("nickName") && !validateNickName(String.valueOf(map.get("nickName")))) {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(
                "com.syberel.app.network.nickName",
                "com.syberel.app.network.nickname.error",
                "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
        }
        // An IP-type mismatch is only recorded here; it does not stop the device lookup below.
        validateIpType(importData, uiErrors, locale);
        Map<String, Object> devMap = srcDevMap.get(getKeyValue(map));
        if (devMap != null) {
            // The device map is the entry held in srcDevMap, so every row with the same key writes
            // into the same map and the latest row's type is what it holds.
            devMap.put(SRC_IP_TYPE, map.get(SRC_IP_TYPE));
            genSourceInfo(testVo, devMap);
            return true;
        }
        TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(
            "com.syberel.app.network.srcDeviceName",
            "com.syberel.app.network.getsrcdevicefail",
            "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
        return uiErrors.isHaveError();
    }

    /**
     * 验证源IP与目标IP类型是否一致
     */
    private void validateIpType(ImportData importData, UIErrors uiErrors, Locale locale) {
        Map<String, Object> dataMap = importData.getDataMap();
        String srcIpType = String.valueOf(dataMap.getOrDefault(SRC_IP_TYPE, ""));
        String sinkIpType = String.valueOf(dataMap.getOrDefault(SINK_IP_TYPE, ""));
        // The check applies only when the row has both columns. For example, src "1" with sink
        // "2", or src "1" with sink "", records an error. A row with only the source column
        // records nothing.
        boolean isContainIpType = dataMap.containsKey(SRC_IP_TYPE) && dataMap.containsKey(SINK_IP_TYPE);
        boolean isAnyEmpty = StringUtils.isAnyEmpty(srcIpType, sinkIpType);

        if (isContainIpType && (isAnyEmpty || !srcIpType.equals(sinkIpType))) {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(
                "com.syberel.app.network.ipTypeIsWrong",
                "com.syberel.app.network.ipTypeIsWrong.error",
                "com.syberel.app.network.TestCase", locale, importData.getRowNum()), uiErrors);
        }
    }

    /**
     * 验证源设备地址是否合法
     */
    @Override
    protected void validateIpAddress(Map<String, Object> devMap, UIErrors uiErrors, Locale locale, int rowNum) {
        // Only "1" selects the IPv4 check of ipAddress. Any other value, including "null" when the
        // type was never copied in, selects the IPv6 check of ipv6Address.
        String srcIpType = String.valueOf(devMap.get(SRC_IP_TYPE));
        if ("1".equals(srcIpType)) {
            if (!AddressCheckUtils.checkIpv4(String.valueOf(devMap.get("ipAddress")))) {
                TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(
                    "com.syberel.app.network.sourceIpv4AddressWrong",
                    "com.syberel.app.network.sourceIpv4AddressWrong.error",
                    "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
            }
        } else {
            if (!AddressCheckUtils.checkIpv6(String.valueOf(devMap.get("ipv6Address")))) {
                TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(
                    "com.syberel.app.network.sourceIpv6AddressWrong",
                    "com.syberel.app.network.sourceIpv6AddressWrong.error",
                    "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
            }
        }
    }

    /**
     * 生成源设备信息
     */
    public abstract void genSourceInfo(TestVo testVo, Map<String, Object> devMap);

}
