/*
 * Shared base for target-end device handling in template import and export: it checks a target
 * row's TWAMP server port and address, and turns queried device maps into export rows. validate
 * first requires a source device type on the TestVo. It then takes the port from the device found
 * under the row's target address in targetDevList, falling back to the row's targetPort. PTN
 * sources get that port checked; other sources get the reflectorPort of the first TestVo target
 * entry checked instead, which subclasses fill through genTargetInfo. Export goes through
 * queryDevice and the subclass's getExportAttributes, whose order fixes the column order.
 */
package com.syberel.app.network.template.targetdev.process;

import com.huawei.baize.web.base.ipaddress.AddressCheckUtils;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.syberel.app.network.template.DevProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * 目的端处理基类
 * 
 */
public abstract class TargetDevProcess extends DevProcess {
    /**
     * 模板条目国际化键
     */
    public static final String TEMPLATE_ITEM_MSG_KEY = "com.syberel.app.network.TestCase";
    /**
     * 反射端口863
     */
    private static final int SERVER_PORT_863 = 863;
    /**
     * 反射端口862
     */
    private static final int SERVER_PORT_862 = 862;
    /**
     * 最小端口
     */
    private static final int MIN_USER_PORT = 1025;
    
    /**
     * Returns false only when the source device info is missing or the PTN port check fails. Every
     * other path returns true, even after the non-PTN check below has added errors, so callers
     * must look at uiErrors for that case.
     */
    public boolean validate(final ImportData importData, final Map<String, Map<String, Object>> targetDevList,
            final TestVo testVo, final UIErrors uiErrors, final Locale locale) {
        // Without a first source device carrying a non-empty srcDeviceType, nothing is checked and
        // no error is added.
        if (validateTestVo(testVo)) {
            return false;
        }
        String srcDeviceType = testVo.getSrcDevices().get(0).get("srcDeviceType");
        int rowNum = importData.getRowNum();
        Map<String, Object> map = importData.getDataMap();
        // A missing targetAddress becomes the text "null", which is then used as the lookup key in
        // targetDevList.
        String targetIP = String.valueOf(map.get("targetAddress"));
        // The port of the known device at this address wins; the row's own targetPort is used only
        // when there is none.
        Object twampServerPort = getObject(targetDevList, map, targetIP);
        // PTN sources are checked on the looked-up port and return at once, so the TestVo
        // reflector port is never checked for them.
        if ("PTN".equals(srcDeviceType)) {
            return isBoolean(uiErrors, locale, rowNum, twampServerPort);
        }
        // Other sources are checked on the TestVo's first target entry, not on the imported row,
        // and any error found there does not change the return value.
        validate(testVo, uiErrors, locale, rowNum);
        return true;
    }
    
    /**
     * 目的反射端口校验
     * @param testVo
     * @param uiErrors
     * @param locale
     * @param rowNum
     */
    protected void validate(TestVo testVo, UIErrors uiErrors, Locale locale, int rowNum) {
        // There is nothing to check until target entries have been set on the TestVo.
        if (CollectionUtils.isEmpty(testVo.getTargetAdds())) {
            return;
        }
        // Only the first entry is checked; a missing reflectorPort becomes "null" and fails the
        // pattern below.
        String portStr = String.valueOf(testVo.getTargetAdds().get(0).get("reflectorPort"));
        // Only three to five digits are allowed, so values like "80" or "-1" get the format error
        // before any range check.
        if (!portStr.matches("\\d{3,5}")) {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(
                "com.syberel.app.network.twampServerPort", "com.syberel.app.network.ipPortErrorTip", TEMPLATE_ITEM_MSG_KEY,
                locale, rowNum), uiErrors);
            return;
        }
        int port = Integer.parseInt(portStr);
        // 862 and 863 are accepted as they are, and any other value must be 1025 to 65535. So
        // "1000" and "70000" are errors, while "862" and "8080" pass.
        if (port != SERVER_PORT_862 && port != SERVER_PORT_863) {
            if (port < MIN_USER_PORT || port > 65535) {
                TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(
                    "com.syberel.app.network.twampServerPort", "com.syberel.app.network.ipPortErrorTip", TEMPLATE_ITEM_MSG_KEY,
                    locale, rowNum), uiErrors);
            }
        }
    }
    
    /**
     * PTN port rule: the port must be 863 or 1025 to 65535. Unlike the reflector check, 862 is
     * rejected here. A value that is not one to five digits, such as "null" for a missing port,
     * passes with no error.
     */
    private boolean isBoolean(UIErrors uiErrors, Locale locale, int rowNum, Object twampServerPort) {
        String portStr = String.valueOf(twampServerPort);
        if (portStr.matches("\\d{1,5}")) {
            int port = Integer.parseInt(portStr);
            // For 863 the first test is false, so it passes; for 80 both tests are true, so the
            // row gets portErrorTip and false is returned.
            if (port != SERVER_PORT_863 && (port < MIN_USER_PORT || port > 65535)) {
                TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("com.syberel.app.network.twampServerPort",
                        "com.syberel.app.network.portErrorTip", TEMPLATE_ITEM_MSG_KEY, locale, rowNum), uiErrors);
                return false;
            }
            return true;
        }
        return true;
    }
    
    /**
     * The address is looked up only when targetDevList is non-null and non-empty. A device map
     * that is null, empty or lacks twampServerPort falls through to the row value, which may
     * itself be null.
     */
    private Object getObject(Map<String, Map<String, Object>> targetDevList, Map<String, Object> map, String targetIP) {
        Object twampServerPort = null;
        if (null != targetDevList && !targetDevList.isEmpty()) {
            Map<String, Object> devMap = targetDevList.get(targetIP);
            if (null != devMap && !devMap.isEmpty()) {
                twampServerPort = devMap.get("twampServerPort");
            }
        }
        if (null == twampServerPort) {
            twampServerPort = map.get("targetPort");
        }
        return twampServerPort;
    }
    
    /**
     * True means the TestVo is unusable: it is null, has no source devices, has a null or empty
     * first source map, or has an empty srcDeviceType. The short-circuit order keeps each get(0)
     * call behind the emptiness check it depends on.
     */
    private boolean validateTestVo(TestVo testVo) {
        boolean isNull = null == testVo || null == testVo.getSrcDevices() || CollectionUtils.isEmpty(testVo.getSrcDevices());
        return isNull
                || null == testVo.getSrcDevices().get(0)
                || CollectionUtils.isEmpty(testVo.getSrcDevices().get(0))
                || StringUtils.isEmpty((CharSequence) testVo.getSrcDevices().get(0).get("srcDeviceType"));
    }
    
    /**
     * @param testVo testVo
     * @param devMap devMap
     */
    public abstract void genTargetInfo(TestVo testVo, Map<String, Object> devMap);
    
    /**
     * 生成目的端模板导出数据
     * 
     * @param page 分页信息
     * @return List<Object[]> 
     */
    public List<Object[]> genTargetTemplateInfo(Page page) {
        List<Map<String, Object>> devs = queryDevice(page.getCurPageIndex(), page.getRecNumPerPage());
        // Each subclass's getExportAttributes decides which map keys become columns and in what
        // order.
        return transformToObjList(devs, getExportAttributes());
    }
    
    protected abstract String[] getExportAttributes();
    
    /**
     * Projects each device map onto attrs by position, leaving null where a key is absent. With
     * attrs {devName, showName} and a map holding only devName=A, the row is [A, null].
     */
    private List<Object[]> transformToObjList(List<Map<String, Object>> devMapList, String[] attrs) {
        int attrSize = attrs.length;
        int devSize = devMapList.size();
        // No attributes or no devices gives an immutable empty list rather than empty rows.
        if (attrSize == 0 || devSize == 0) {
            return Collections.emptyList();
        }
        List<Object[]> rstList = new ArrayList<Object[]>(devSize);
        for (Map<String, Object> map : devMapList) {
            Object[] tmp = new Object[attrSize];
            for (int i = 0; i < attrSize; i++) {
                tmp[i] = map.get(attrs[i]);
            }
            rstList.add(tmp);
        }
        return rstList;
    }

    /**
     * 目的IP地址校验
     * 
     * @param devMap 装有目的信息的map
     * @param uiErrors ui层表格错误提示类
     * @param locale 国际化
     * @param rowNum 行号
     */
    @Override
    protected void validateIpAddress(Map<String, Object> devMap, UIErrors uiErrors, Locale locale, int rowNum) {
        // The type key is read as spelled. Only the exact text "1" selects IPv4; anything else,
        // including a missing value read as "null", is checked as IPv6 from ipv6Address.
        String targetIpType = String.valueOf(devMap.get("targtIpAddressType"));
        if ("1".equals(targetIpType)) {
            if (!AddressCheckUtils.checkIpv4(String.valueOf(devMap.get("ipAddress")))) {
                TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(
                    "com.syberel.app.network.targetIpv4AddressWrong", "com.syberel.app.network.targetIpv4AddressWrong.error",
                    "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
            }
        } else {
            if (!AddressCheckUtils.checkIpv6(String.valueOf(devMap.get("ipv6Address")))) {
                TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(
                    "com.syberel.app.network.targetIpv6AddressWrong", "com.syberel.app.network.targetIpv6AddressWrong.error",
                    "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
            }
        }
    }
}
