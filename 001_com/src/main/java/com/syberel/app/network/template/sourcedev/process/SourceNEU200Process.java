/*
 * Handles NEU200 probes as source devices. queryDevice takes the current page of source probes
 * from DeviceUtils and passes it to fillter together with the import rows. genSourceInfo maps one
 * probe record's fields onto the single source entry set on the TestVo.
 */
package com.syberel.app.network.template.sourcedev.process;

import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.syberel.app.network.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SourceNEU200Process extends SourceDevProcess {
    private static final String[] KEY_ATTR = {"srcDeviceName", "srcDeviceIfName"};

    /**
     * 查询U200 探针设备
     *
     * @param testCaseList 模板参数
     * @return 源设备
     */
    @Override
    public Map<String, Map<String, Object>> queryDevice(List<ImportData> testCaseList) {
        Map<String, Map<String, Object>> targetDevMap = new HashMap<>();
        // getSrcProbe is called with null, and only the records in its current page view list are
        // used.
        List<Map<String, Object>> invs = DeviceUtils.getSrcProbe(null).getCurPageViewList();
        // fillter gets the rows, the empty result map and the probe records; the map is returned
        // as it stands after that call.
        fillter(testCaseList, targetDevMap, invs);
        return targetDevMap;
    }

    /**
     * 填充源设备信息
     *
     * @param testVo 克隆设备
     * @param devMap 源设备信息
     */
    @Override
    public void genSourceInfo(TestVo testVo, Map<String, Object> devMap) {
        List<Map<String, String>> srcDevList = new ArrayList<>();
        final Map<String, String> srcDevMap = new HashMap<String, String>();
        srcDevMap.put("productType", String.valueOf(devMap.get("probeClass")));
        // The address always comes from ipAddr. Unlike the NE and PTN handlers, there is no
        // IP-type branch here.
        srcDevMap.put("sourceAddress", String.valueOf(devMap.get("ipAddr")));
        srcDevMap.put("srcDeviceIFName", String.valueOf(devMap.get("probeInterfaceName")));
        srcDevMap.put("srcDeviceId", String.valueOf(devMap.get("probeId")));
        srcDevMap.put("srcDeviceName", String.valueOf(devMap.get("name")));
        srcDevMap.put("vrfName", devMap.get("vrf") == null ? null : String.valueOf(devMap.get("vrf")));
        // Missing probe fields become the string "null", vrf stays a real null, and the entry is
        // tagged NEU200.
        srcDevMap.put("srcDeviceType", EnumProbeClass.NEU200.name());
        srcDevList.add(srcDevMap);
        testVo.setSrcDevices(srcDevList);
    }

    /**
     * 查询inv返回分页条数
     *
     * @return 返回分页条数
     */
    @Override
    public int getRecNumPerPage() {
        // This handler reports 0 here, while NE and PTN report 3000.
        return 0;
    }

    /**
     * 获取设备绑定属性
     *
     * @return 设备绑定属性
     */
    @Override
    protected String[] getKeyAttr() {
        return KEY_ATTR.clone();
    }
}
