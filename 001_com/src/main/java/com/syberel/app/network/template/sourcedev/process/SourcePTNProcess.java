/*
 * Handles PTN source devices. It reads them page by page from the inventory through the
 * queryTwampSrcPTN query with no filter. genSourceInfo turns one matched inventory record into the
 * single PTN-tagged source entry set on the TestVo, using the IP type that the base validate
 * copied into the record to choose between the IPv4 and IPv6 address fields.
 */
package com.syberel.app.network.template.sourcedev.process;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.syberel.app.network.template.InventoryTemplateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class SourcePTNProcess extends SourceDevProcess {
    private static final int RECNUMPERPAGE = 3000;

    private static final String IPV4 = "1";

    private static final String[] KEY_ATTR = {"srcDeviceName", "srcDeviceIfName"};

    @Override
    protected String queryDeviceFromInv(int pageNumber, int sizePerPage)
        throws ServiceException {
        // The params map is empty, so every record the named query returns is paged through, 3000
        // per page as getRecNumPerPage reports.
        Map<String, Object> params = new HashMap<>();
        return InventoryTemplateUtils.queryInventories("queryTwampSrcPTN", params, pageNumber, sizePerPage,
            "devID");
    }

    /**
     * 填充源设备信息
     *
     * @param testVo 克隆目标类
     * @param devMap 源设备信息
     */
    @Override
    public void genSourceInfo(TestVo testVo, Map<String, Object> devMap) {
        List<Map<String, String>> srcDevList = new ArrayList<>();
        final Map<String, String> srcDevMap = new HashMap<String, String>();
        String srcIpType = String.valueOf(devMap.get("srcIpAddressType"));
        // The string "null" appears when srcIpAddressType is absent or null in devMap. Here it is
        // treated like "1", so the IPv4 ipAddress is used; any other value uses ipv6Address.
        if (srcIpType.equals(IPV4) || "null".equals(srcIpType)) {
            srcDevMap.put("sourceAddress", String.valueOf(devMap.get("ipAddress")));
        } else {
            srcDevMap.put("sourceAddress", String.valueOf(devMap.get("ipv6Address")));
        }
        // Missing attributes become the string "null" through String.valueOf, whereas vrf stays a
        // real null when absent.
        srcDevMap.put("osVersion", String.valueOf(devMap.get("osVersion")));
        srcDevMap.put("productType", String.valueOf(devMap.get("productType")));
        srcDevMap.put("productVersion", String.valueOf(devMap.get("productVersion")));
        srcDevMap.put("srcDeviceIFName", String.valueOf(devMap.get("showName")));
        srcDevMap.put("srcDeviceIP", String.valueOf(devMap.get("devIP")));
        srcDevMap.put("srcDeviceId", String.valueOf(devMap.get("devID")));
        srcDevMap.put("srcDeviceName", String.valueOf(devMap.get("devName")));
        srcDevMap.put("vrfName", devMap.get("vrf") == null ? null : String.valueOf(devMap.get("vrf")));
        srcDevMap.put("srcDeviceType", EnumProbeClass.PTN.name());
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
        return RECNUMPERPAGE;
    }

    /**
     * 获取设备绑定属性
     *
     * @return 设备绑定属性
     */
    @Override
    protected String[] getKeyAttr() {
        // ArrayUtils.clone hands back a copy, so callers cannot change the shared KEY_ATTR array.
        return ArrayUtils.clone(KEY_ATTR);
    }
}
