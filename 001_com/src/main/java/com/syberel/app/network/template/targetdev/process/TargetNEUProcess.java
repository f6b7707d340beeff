/*
 * Loads NEU servers and matches each imported row to one of them by its target address.
 * queryDevice reads one page of up to 10000 records filtered by serverSDLFlag TWO_WAY and keys
 * each record as "<svrIP>:<svrPort>", so a row matches only when its targetAddress is written
 * exactly in that form. validate reports address and name errors on the row, fills the test target
 * from the matched record, and then runs the base checks. No paging, key or export attributes are
 * used; lookups go by targetAddress.
 */
package com.syberel.app.network.template.targetdev.process;

import com.huawei.sqm.common.Page;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.syberel.app.network.utils.DeviceUtils;
import com.syberel.cbb.common.util.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.util.CollectionUtils;

public class TargetNEUProcess extends TargetDevProcess {

    /**
     * Size of the single page read; records past the first 10000 are not loaded.
     */
    private static final int MAX_NUM_PER_PAGE = 10000;

    /**
     * NEU信息查询
     *
     * @return query result
     */
    @Override
    public Map<String, Map<String, Object>> queryDevice(List<ImportData> testCaseList) {
        Page tmp = new Page();
        tmp.setRecNumPerPage(MAX_NUM_PER_PAGE);
        tmp.setCurPageIndex(1);
        tmp.getQryParaMap().put("serverSDLFlag","TWO_WAY");
        // The page is sent with page index 1 and the TWO_WAY filter.
        return convertPage2Map(DeviceUtils.getDstNQAService(tmp));
    }

    private Map<String, Map<String, Object>> convertPage2Map(Page page) {
        List<Map<String, Object>> list = page.getCurPageViewList();
        // A null or empty result list gives an empty map, which makes validate report an address
        // error and skip the name checks.
        if (CollectionUtils.isEmpty(list)) return new HashMap<String, Map<String, Object>>();
        Map<String, Map<String, Object>> rspMap = new HashMap<String, Map<String, Object>>(list.size());

        Iterator<Map<String, Object>> iter = list.iterator();
        while (iter.hasNext()) {
            Map<String, Object> map = iter.next();
            // Keys are built by string concatenation, so a missing field shows as "null" in the
            // key, and a later record with the same key replaces an earlier one.
            rspMap.put(map.get("svrIP") + ":" + map.get("svrPort"), map);
        }
        return rspMap;
    }


    /**
     * 对导入的数据进行业务验证
     *
     * @param importData    待验证数据
     * @param targetDevList 已填充的目的设备
     * @param testVo        待填充内容
     * @param uiErrors      验证错误
     * @param locale        本地化参数
     * @return true存在错误 false不存在错误
     */
    @Override
    public boolean validate(ImportData importData, Map<String, Map<String, Object>> targetDevList,
                            TestVo testVo, UIErrors uiErrors, Locale locale) {
        int rowNum = importData.getRowNum();
        Map<String, Object> map = importData.getDataMap();
        String targetIP = StringTools.defaultString(map.get("targetAddress"));
        // A missing name becomes the text "null" here; the null check on the raw value below still
        // catches it.
        String targetName = String.valueOf(map.get("targetDevName"));
        // The address error is recorded without returning, so the checks below still run.
        if (null == map.get("targetAddress") || null == targetDevList || !targetDevList.containsKey(targetIP)) {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("com.syberel.app.network.addressType", "template.target.targetAddrErr",
                    "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
        }
        // With a null or empty device map only the address error above is reported; no name check,
        // no target fill and no base checks run.
        if (!CollectionUtils.isEmpty(targetDevList)) {
            //目的设备名称为空检验  目的设备名称错误检验
            if (null == map.get("targetDevName") || null == targetDevList.get(targetIP) || targetDevList.get(targetIP).isEmpty()
                    || !targetDevList.get(targetIP).containsValue(targetName)) {

                // Reported when the name is missing, the address has no record, the record is
                // empty, or no value of the record equals targetName; containsValue compares
                // against every field of the record, not a single name field.
                TemplateImportAndExportUtils.fillUIErrors(
                        new UIErrorParams("com.syberel.app.network.targetName", "template.target.ptn79.targetNameErr",
                                "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
            }
            // The target is filled whenever the address matched, even if the name check just
            // failed.
            if (null != targetDevList.get(targetIP)) {
                genTargetInfo(testVo, targetDevList.get(targetIP));
            }
            super.validate(importData, targetDevList, testVo, uiErrors, locale);
        }

        return uiErrors.isHaveError();
    }


    /**
     * 生成测试中需要的目的设备信息
     *
     * @param testVo 用于测试的对象TestVo
     * @param devMap 目的设备
     */
    @Override
    public void genTargetInfo(TestVo testVo, Map<String, Object> devMap) {
        List<Map<String, String>> targetList = new ArrayList<Map<String, String>>();
        Map<String, String> targetMap = new HashMap<String, String>();
        targetMap.put("targetAddress", String.valueOf(devMap.get("svrIP")));
        targetMap.put("targetDeviceId", String.valueOf(devMap.get("externalProbeId")));
        targetMap.put("targetDeviceType", EnumTargetDeviceType.NEU.name());
        // The name falls back to the ip field when the record has no name.
        targetMap.put("targetName", ((devMap.get("name") == null) ? String.valueOf(devMap.get("ip")) : String.valueOf(devMap.get("name"))));
        // The server port of the record becomes the reflector port.
        targetMap.put("reflectorPort", String.valueOf(devMap.get("svrPort")));

        targetList.add(targetMap);
        testVo.setTargetAdds(targetList);
    }


    /**
     * 每页查询记录数
     *
     * @return 每页查询记录数
     */
    @Override
    public int getRecNumPerPage() {
        // Returns 0 because queryDevice here sets its own page size and does not use this value.
        return 0;
    }

    @Override
    protected String[] getExportAttributes() {
        // No export columns.
        return new String[0];
    }

    @Override
    protected String[] getKeyAttr() {
        // No key attributes; validate looks devices up by targetAddress instead of getKeyValue.
        return new String[0];
    }
}
