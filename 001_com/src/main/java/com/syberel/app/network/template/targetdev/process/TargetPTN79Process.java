/*
 * Supplies the PTN79 specifics that the inherited TargetXTNProcess flow uses: page size, lookup
 * key, inventory query, export columns, the allowed port range and the port error message.
 * genTargetInfo builds the single test target from the device map, reading targetAddress and
 * targetPort, which this class never sets itself, and also passes on loopCheck.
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
 * PTN79设备目的设备对象处理实现类
 */
public class TargetPTN79Process extends TargetXTNProcess {
    /**
     * Page size returned by getRecNumPerPage.
     */
    private static final int RECNUMPERPAGE = 3000;

    /**
     * Row attributes that form the device lookup key; getKeyAttr hands out a copy.
     */
    private static final String[] KEY_ATTR = {"targetDevName", "targetIFShowName"};

    /**
     * Device columns used when exporting, including the IPv6 address; handed out as a copy.
     */
    private static final String[] EXPORT_ATTRIBUTES = {"devName", "showName", "ipAddress", "ipv6Address"};

    /**
     * 每页查询设备数量
     *
     * @return 每页查询设备数量
     */
    @Override
    public int getRecNumPerPage() {
        return RECNUMPERPAGE;
    }

    /**
     * 获取数据记录的键属性数组
     *
     * @return 数据记录的键属性数组
     */
    @Override
    protected String[] getKeyAttr() {
        return ArrayUtils.clone(KEY_ATTR);
    }

    @Override
    protected String queryDeviceFromInv(int pageNumber, int sizePerPage) throws ServiceException {
        // Passes a null filter, so the query name alone selects the records.
        return InventoryTemplateUtils.queryInventories("queryTwampDstPTN79",
                null, pageNumber, sizePerPage, "devID");
    }


    /**
     * 生成测试中需要的目的设备信息
     *
     * @param testVo 用于测试的对象TestVo
     * @param devMap 目的设备
     */
    @Override
    public void genTargetInfo(TestVo testVo, Map<String, Object> devMap) {
        List<Map<String, String>> targetList = new ArrayList<>();
        Map<String, String> targetMap = new HashMap<>();
        // A missing value for any field read with String.valueOf becomes the text "null".
        targetMap.put("targetAddress", String.valueOf(devMap.get("targetAddress")));//远端地址
        targetMap.put("reflectorPort", String.valueOf(devMap.get("targetPort")));//远端端口
        targetMap.put("targetDeviceId", String.valueOf(devMap.get("devID")));//远端设备id
        targetMap.put("targetDeviceType", EnumTargetDeviceType.PTN79.name());//远端设备类型
        targetMap.put("targetName", String.valueOf(devMap.get("devName")));//远端设备名称
        // Unlike the other fields, ifIndex stays a real null when absent.
        targetMap.put("ifIndex", null == devMap.get("ifIndex")?null:devMap.get("ifIndex").toString());//ifIndex
        targetMap.put("targetVpn", null == devMap.get("vrf") ? "" : String.valueOf(devMap.get("vrf")));//vpn
        // A missing loopCheck is stored as the text "null".
        targetMap.put("loopCheck", String.valueOf(devMap.get("loopCheck")));//loopCheck
        targetList.add(targetMap);
        testVo.setTargetAdds(targetList);
    }

    @Override
    protected void fillTwampPortInvalid(Locale locale, int rowNum, UIErrors uiErrors) {
        // Reports an invalid port on the given row under the TWAMPPort message key.
        TemplateImportAndExportUtils.fillUIErrors(
                new UIErrorParams("com.syberel.app.network.TWAMPPort", "template.target.twampport.error",
                        "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
    }

    @Override
    boolean validateServerPort(Object targetPort) {
        // The port is checked as text against the bounds 1025 and 65535; a missing port reaches
        // the check as "null".
        return CommProcessUtil.validateInteger(String.valueOf(targetPort), 1025, 65535);
    }

    @Override
    protected String[] getExportAttributes() {
        return ArrayUtils.clone(EXPORT_ATTRIBUTES);
    }
}
