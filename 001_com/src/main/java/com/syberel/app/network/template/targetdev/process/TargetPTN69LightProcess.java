/*
 * Supplies the PTN6900 light-version specifics that the inherited TargetXTNProcess flow uses: page
 * size, lookup key, inventory query, export columns, the allowed port range and the port error
 * message. genTargetInfo builds the single test target from the device map, reading targetAddress
 * and targetPort, which this class never writes to that map itself.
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
 * PTN6900设备(精简版)目的设备对象处理实现类
 */
public class TargetPTN69LightProcess extends TargetXTNProcess {
    /**
     * Page size returned by getRecNumPerPage.
     */
    private static final int RECNUMPERPAGE = 3000;


    /**
     * Row attributes that make up the device lookup key; getKeyAttr hands out a copy.
     */
    private static final String[] KEY_ATTR = {"targetDevName", "targetIFShowName"};

    /**
     * Device columns used when exporting; handed out as a copy.
     */
    private static final String[] EXPORT_ATTRIBUTES = {"devName", "showName", "ipAddress"};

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

    /**
     * 设备信息查询
     *
     * @param pageNumber  pageNumber
     * @param sizePerPage sizePerPage
     * @return query result
     * @throws ServiceException io exception
     */
    @Override
    protected String queryDeviceFromInv(int pageNumber, int sizePerPage) throws ServiceException {
        // Passes a null filter, so the query name alone selects the records; the page number and
        // size are passed through.
        return InventoryTemplateUtils.queryInventories("queryInventories4Template/queryTwampDstPTN69",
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
        List<Map<String, String>> targetList = new ArrayList<Map<String, String>>();
        Map<String, String> targetMap = new HashMap<String, String>();
        targetMap.put("targetAddress", String.valueOf(devMap.get("targetAddress")));
        targetMap.put("reflectorPort", String.valueOf(devMap.get("targetPort")));
        targetMap.put("targetDeviceId", String.valueOf(devMap.get("devID")));
        targetMap.put("targetDeviceType", EnumTargetDeviceType.PTN6900.name());
        targetMap.put("targetName", String.valueOf(devMap.get("devName")));
        // ifIndex is stored as a real null when absent, while a missing vrf becomes an empty
        // targetVpn on the next line.
        targetMap.put("ifIndex", null == devMap.get("ifIndex")?null:devMap.get("ifIndex").toString());
        targetMap.put("targetVpn", null == devMap.get("vrf") ? "" : String.valueOf(devMap.get("vrf")));
        // Replaces the test's target list with this single entry.
        targetList.add(targetMap);
        testVo.setTargetAdds(targetList);
    }

    @Override
    void fillTwampPortInvalid(Locale locale, int rowNum, UIErrors uiErrors) {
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
