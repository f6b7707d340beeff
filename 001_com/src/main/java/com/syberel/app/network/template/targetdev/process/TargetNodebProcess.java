/*
 * Matches imported rows to Nodeb target devices and fills each test with the matching device as
 * its single target. Devices are read page by page and looked up by the key built from the row's
 * targetIpAddr. validate reports a name error when no device matches, fills the test otherwise,
 * and runs the base checks in both cases.
 */
package com.syberel.app.network.template.targetdev.process;

import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.syberel.app.network.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.util.CollectionUtils;

/**
 * 目的设备Nodeb实现
 */
public class TargetNodebProcess extends TargetDevProcess {

    /**
     * The row attribute that forms the device lookup key.
     */
    private static final String[] KEY_ATTR = {"targetIpAddr"};

    private static final int RECNUMPERPAGE = 3000;

    /**
     * Device columns used when exporting; handed out as a copy.
     */
    private static final String[] EXPORT_ATTRIBUTES = {"name", "ipAddr"};


    /**
     * 分页查询Nodeb目的设备
     *
     * @param pageNumber  pageNumber
     * @param sizePerPage sizePerPage
     * @return 查询到的所有信息
     */
    @Override
    protected List<Map<String, Object>> queryDevice(int pageNumber, int sizePerPage) {
        // Returns only the records of the requested page, built from pageNumber and sizePerPage.
        return DeviceUtils.getDstNodeb(new Page(pageNumber, sizePerPage)).getCurPageViewList();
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
    public boolean validate(ImportData importData, Map<String, Map<String, Object>> targetDevList, TestVo testVo,
                            UIErrors uiErrors, Locale locale) {
        // An absent or empty device map fails the whole import rather than this row.
        if (null == targetDevList || targetDevList.isEmpty()) {
            throw new SqmException("targetDevList is empty.");
        }
        int rowNum = importData.getRowNum();
        Map<String, Object> map = importData.getDataMap();
        // Looks up the device under the key getKeyValue builds from this row's data.
        Map<String, Object> targetDev = targetDevList.get(getKeyValue(map));
        //目的设备名称为空检验  目的设备名称错误检验
        if (CollectionUtils.isEmpty(targetDev)) {
            // A missing or empty device map for this key is reported as a name error, and the test
            // gets no target.
            TemplateImportAndExportUtils.fillUIErrors(
                    new UIErrorParams("com.syberel.app.network.nodebName", "template.target.ptn79.targetNameErr",
                            "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
        } else {
            genTargetInfo(testVo, targetDev);
        }
        // Base checks run whether or not a device was found.
        super.validate(importData, targetDevList, testVo, uiErrors, locale);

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
        targetMap.put("targetAddress", String.valueOf(devMap.get("ipAddr")));
        // The device IP address also serves as the device id.
        targetMap.put("targetDeviceId", String.valueOf(devMap.get("ipAddr")));
        targetMap.put("targetDeviceType", EnumTargetDeviceType.NODEB.name());
        // Falls back to ipAddr when the device has no name.
        targetMap.put("targetName", (devMap.get("name") == null) ? String.valueOf(devMap.get("ipAddr"))
                : String.valueOf(devMap.get("name")));
        // A missing twampServerPort or negotiate value is stored as the text "null".
        targetMap.put("reflectorPort", String.valueOf(devMap.get("twampServerPort")));
        targetMap.put("negotiate", String.valueOf(devMap.get("negotiate")));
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
        return RECNUMPERPAGE;
    }

    @Override
    protected String[] getExportAttributes() {
        return EXPORT_ATTRIBUTES.clone();
    }

    @Override
    protected String[] getKeyAttr() {
        return KEY_ATTR.clone();
    }

}
