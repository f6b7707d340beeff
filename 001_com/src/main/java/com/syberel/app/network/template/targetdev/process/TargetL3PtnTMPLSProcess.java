/*
 * Target-end handling for L3 PTN TMPLS devices: it pages L3VPN inventory marked as having an L3VPN
 * service name and an Ethernet port name. It builds the single TestVo target entry from one device
 * map. It also supplies the port error, port range, page size and attribute arrays used by the
 * shared template flow, and it inherits the validation of imported rows unchanged.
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
 * 目的端L3PtnTMPLS设备处理类
 * 
 */
public class TargetL3PtnTMPLSProcess extends TargetXTNProcess {
    
    /**
     * L3PtnTmpls获取设备L3VPN标识
     */
    private static final String[] KEY_ATTR = {"targetDevName", "targetIFShowName", "serviceName"};
    /**
     * L3PtnTmpls获取设备属性
     */
    private static final String[] EXPORT_ATTRIBUTES = {"devName", "showName", "pwe3ServiceName"};
    
    @Override
    protected String queryDeviceFromInv(int pageNumber, int sizePerPage) throws ServiceException {
        // The L3VPN service name and Ethernet port name fields are both given the ISNOTNULL filter
        // value, and "devID" is passed as the last query argument.
        Map<String, Object> filterMap = new HashMap<String, Object>(16);
        filterMap.put("l3vpnServiceName", "ISNOTNULL");
        filterMap.put("ethernetPortName", "ISNOTNULL");
        return InventoryTemplateUtils.queryInventories("queryTwampDstL3PTN_TMPLS", filterMap,
                pageNumber, sizePerPage, "devID");
    }
    
    @Override
    public void genTargetInfo(TestVo testVo, Map<String, Object> devMap) {
        // Any existing target entries are replaced with this one entry, and keys missing from
        // devMap are stored as the text "null".
        List<Map<String, String>> targetList = new ArrayList<Map<String, String>>();
        final Map<String, String> targetMap = new HashMap<String, String>();
        targetMap.put("targetAddress", String.valueOf(devMap.get("targetAddress")));
        targetMap.put("reflectorPort", String.valueOf(devMap.get("targetPort")));
        targetMap.put("loopCheck", String.valueOf(devMap.get("loopCheck")));
        // The device map key is l3vpnServiceName, but the value is written under l3VpnServiceName,
        // so the two spellings must not be swapped.
        targetMap.put("l3VpnServiceName", String.valueOf(devMap.get("l3vpnServiceName")));
        targetMap.put("targetDeviceId", String.valueOf(devMap.get("devID")));
        // The enum name is what identifies this target as L3PTN_TMPLS in the entry.
        targetMap.put("targetDeviceType", EnumTargetDeviceType.L3PTN_TMPLS.name());
        targetMap.put("targetName", String.valueOf(devMap.get("devName")));
        targetMap.put("targetDeviceIfName", String.valueOf(devMap.get("ethernetPortName")));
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
        // Ports must fall between 1025 and 65535, so 80 fails here even though the L2PTN class
        // accepts it.
        return CommProcessUtil.validateInteger(String.valueOf(targetPort), 1025, 65535);
    }

    /**
     * 单页最大记录数
     */
    @Override
    public int getRecNumPerPage() {
        // Same page size as the other target classes in this package.
        return 3000;
    }
    
    @Override
    protected String[] getKeyAttr() {
        // Copies are returned so the static arrays stay unchanged; getExportAttributes does the
        // same.
        return ArrayUtils.clone(KEY_ATTR);
    }
    
    @Override
    protected String[] getExportAttributes() {
        return ArrayUtils.clone(EXPORT_ATTRIBUTES);
    }
}
