/*
 * Target-end handling for L2PTN devices: it pages L2VPN inventory marked as having both a PWE3
 * service name and an Ethernet port name, and checks imported rows through the inherited checks.
 * It also builds the single target entry placed on the TestVo. The key and export attribute
 * arrays, the 3000-record page size and the port bounds 1 and 65535 are its settings for the
 * shared template flow.
 */
package com.syberel.app.network.template.targetdev.process;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.syberel.app.network.template.InventoryTemplateUtils;
import com.syberel.app.network.template.utils.CommProcessUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 目的端L2PTN处理类
 * 
 */
public class TargetL2PTNProcess extends TargetXTNProcess {
    /**
     * L2PTN获取设备唯一标识
     */
    private static final String[] KEY_ATTR = {"targetDevName", "targetIFShowName", "serviceName"};
    /**
     * 反射端口
     */
    private static final int MIN_REFLECT_PORT = 1;
    
    /**
     * Upper bound passed with MIN_REFLECT_PORT to the port check in validateServerPort.
     */
    private static final int MAX_REFLECT_PORT = 65535;
    /**
     * 单页最大展示数
     */
    private static final int RECNUMPERPAGE = 3000;
    /**
     * PWE3业务名称字段
     */
    private static final String SERVICE_NAME = "pwe3ServiceName";
    /**
     * 字段
     */
    private static final String TARGET_ADD = "targetAddress";
    /**
     * 字段
     */
    private static final String TARGET_PORT = "targetPort";
    /**
     * 字段
     */
    private static final String LOOP_CHECK = "loopCheck";
    /**
     * L2PTN获取设备属性
     */
    private static final String[] EXPORT_ATTRIBUTES = {"devName", "ethernetPortName", "pwe3ServiceName"};
    
    @Override
    protected String queryDeviceFromInv(int pageNumber, int sizePerPage) throws ServiceException {
        // Both the PWE3 service name and the Ethernet port name fields are given the ISNOTNULL
        // filter value.
        Map<String, Object> filterMap = new HashMap<String, Object>(16);
        filterMap.put(SERVICE_NAME, "ISNOTNULL");
        filterMap.put("ethernetPortName", "ISNOTNULL");
        return InventoryTemplateUtils.queryInventories("queryTwampDstL2VPN", filterMap, pageNumber,
                sizePerPage, "devID");
    }
    
    /**
     * The base checks fill uiErrors. This override returns whether they found errors.
     */
    @Override
    public boolean validate(ImportData importData, Map<String, Map<String, Object>> targetDevList, TestVo testVo,
            UIErrors uiErrors, Locale locale) {
        // The result of the parent check is dropped. Any error in uiErrors, whether added by this
        // call or before it, makes this method return true.
        super.validate(importData, targetDevList, testVo, uiErrors, locale);
        return uiErrors.isHaveError();
    }
    
    @Override
    public void genTargetInfo(TestVo testVo, Map<String, Object> devMap) {
        // A new one-entry list replaces whatever target entries the TestVo had, and the reflector
        // port check in TargetDevProcess reads that first entry.
        List<Map<String, String>> targetList = new ArrayList<Map<String, String>>();
        final Map<String, String> targetMap = new HashMap<String, String>();
        targetMap.put("targetAddress", String.valueOf(devMap.get(TARGET_ADD)));
        // The row's targetPort is stored as reflectorPort. A missing value is stored as the text
        // "null", which fails the three-to-five-digit pattern in TargetDevProcess.
        targetMap.put("reflectorPort", String.valueOf(devMap.get(TARGET_PORT)));
        targetMap.put("loopCheck", String.valueOf(devMap.get(LOOP_CHECK)));
        targetMap.put("pwe3ServiceName", String.valueOf(devMap.get(SERVICE_NAME)));
        targetMap.put("targetDeviceId", String.valueOf(devMap.get("devID")));
        // The enum constant's name is stored, not the constant itself, because the entry map holds
        // only strings.
        targetMap.put("targetDeviceType", EnumTargetDeviceType.L2PTN.name());
        targetMap.put("targetName",
                String.valueOf(devMap.get("devName")));
        targetMap
                .put("targetDeviceIfName", String.valueOf(devMap.get("ethernetPortName")));
        targetList.add(targetMap);
        testVo.setTargetAdds(targetList);
    }
    
    @Override
    protected void fillTwampPortInvalid(Locale locale, int rowNum, UIErrors uiErrors) {
        TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(
                "com.syberel.app.network.TWAMPPort", "template.target.twampport.error",
                "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
    }
    
    @Override
    boolean validateServerPort(Object targetPort) {
        // Passes bounds 1 and 65535, so the lower bound is wider than the 1025 that the L3 classes
        // pass.
        return CommProcessUtil.validateInteger(String.valueOf(targetPort), MIN_REFLECT_PORT, MAX_REFLECT_PORT);
    }
    
    @Override
    public int getRecNumPerPage() {
        return RECNUMPERPAGE;
    }
    
    @Override
    protected String[] getExportAttributes() {
        // Returns a copy so callers cannot change the shared static array; getKeyAttr does the
        // same.
        return ArrayUtils.clone(EXPORT_ATTRIBUTES);
    }
    
    @Override
    protected String[] getKeyAttr() {
        return ArrayUtils.clone(KEY_ATTR);
    }
}
