/*
 * Target-end handling for L3 PTN TMPLS over MPLS-TP devices: it pages inventory with no filter and
 * reads device maps whose keys already use target names. It turns one map into the single TestVo
 * target entry. It also supplies the port error, the port bounds 1025 and 65535, a 3000-record
 * page size, and key and export attributes that both include the targetVpn key.
 */
package com.syberel.app.network.template.targetdev.process;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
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
 * 目的端Twamp L3PtnTmplsMplsTP设备处理类
 * 
 */
public class TargetL3PtnTmplsMplsTPProcess extends TargetXTNProcess {
    
    /**
     * The same key is used in the key attributes, in the export columns and on both sides of the
     * target entry copy, so the VPN value keeps one name throughout.
     */
    private static final String TARGET_VPN = "targetVpn";
    /**
     * L3PtntmplsTMPLS获取设备标识
     */
    private static final String[] KEY_ATTR = {"targetDevName", TARGET_VPN, "serviceName"};
    /**
     * L3PtntmplsTMPLS获取设备属性列表
     */
    private static final String[] EXPORT_ATTRIBUTES = {"targetName", TARGET_VPN, "l3VpnServiceName"};
    
    @Override
    protected String queryDeviceFromInv(int pageNumber, int sizePerPage) throws ServiceException {
        // No filter map is passed, and the last argument is "targetDeviceId" rather than the
        // "devID" the other classes pass.
        return InventoryTemplateUtils.queryInventories("queryTwampDstL3PTN_TMPLS_MPLS_TP", null,
                pageNumber, sizePerPage, "targetDeviceId");
    }
    
    @Override
    public void genTargetInfo(TestVo testVo, Map<String, Object> devMap) {
        // Unlike the other target classes, no targetDeviceIfName is set, and the device ID and
        // name come from target-prefixed keys.
        List<Map<String, String>> targetList = new ArrayList<Map<String, String>>();
        final Map<String, String> targetMap = new HashMap<String, String>();
        targetMap.put("targetAddress", String.valueOf(devMap.get("targetAddress")));
        targetMap.put("reflectorPort", String.valueOf(devMap.get("targetPort")));
        targetMap.put("loopCheck", String.valueOf(devMap.get("loopCheck")));
        targetMap.put(TARGET_VPN, String.valueOf(devMap.get(TARGET_VPN)));
        targetMap.put("l3VpnServiceName", String.valueOf(devMap.get("l3vpnServiceName")));
        // The device ID is read from targetDeviceId, the same key passed to the inventory query
        // above.
        targetMap.put("targetDeviceId", String.valueOf(devMap.get("targetDeviceId")));
        targetMap.put("targetDeviceType", EnumTargetDeviceType.L3PTN_TMPLS_MPLS_TP.name());
        targetMap.put("targetName", String.valueOf(devMap.get("targetName")));
        targetList.add(targetMap);
        testVo.setTargetAdds(targetList);
    }
    
    @Override
    void fillTwampPortInvalid(Locale locale, int rowNum, UIErrors uiErrors) {
        TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(
                "com.syberel.app.network.TWAMPPort", "template.target.twampport.error",
                "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
    }
    
    @Override
    boolean validateServerPort(Object targetPort) {
        // Ports below 1025 fail here, as in the L3 PTN TMPLS class.
        return CommProcessUtil.validateInteger(String.valueOf(targetPort), 1025, 65535);
    }
    
    @Override
    public int getRecNumPerPage() {
        return 3000;
    }
    
    @Override
    protected String[] getKeyAttr() {
        return ArrayUtils.clone(KEY_ATTR);
    }
    
    @Override
    protected String[] getExportAttributes() {
        // Export reads targetName and l3VpnServiceName, the same keys genTargetInfo writes.
        return ArrayUtils.clone(EXPORT_ATTRIBUTES);
    }
    
}
