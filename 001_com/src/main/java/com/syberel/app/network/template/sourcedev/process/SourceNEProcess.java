/*
 * Handles NE source devices. It reads them from the inventory either page by page or by the device
 * names listed in the import rows, and the by-name path queries IPInterface records in parallel
 * chunks. validate runs the base checks and then checks the matched device's IPv4 or IPv6 address.
 * genSourceInfo turns one inventory record into the single source entry set on the TestVo, picking
 * the address by the IP type that the base validate copied into the record.
 */
package com.syberel.app.network.template.sourcedev.process;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.anly.inv.cbb.InvModelSource;
import com.huawei.sqm.app.network.template.targetdev.process.QueryV2Util;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.syberel.app.network.template.InventoryTemplateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SourceNEProcess extends SourceDevProcess {
    private static final Logger LOGGER = LoggerFactory.getLogger(SourceNEProcess.class);

    /**
     * Page size this class reports through getRecNumPerPage for paged inventory reads.
     */
    private static final int RECNUMPERPAGE = 3000;

    private static final String IPV4 = "1";

    /**
     * Row columns that make up the device key; the first one, the device name, also drives the
     * by-name query.
     */
    private static final String[] KEY_ATTR = {"srcDeviceName", "srcDeviceIfName"};

    @Override
    protected String queryDeviceFromInv(int pageNumber, int sizePerPage) throws ServiceException {
        // The paged query passes an empty interface name and "ISNOTNULL" for the NE name as
        // filters to queryTwampSrcIPEquipment.
        Map<String, Object> filterMap = new HashMap<String, Object>(16);
        filterMap.put("showName", ""); // 接口名为空
        filterMap.put("devName", "ISNOTNULL"); // NE名
        return InventoryTemplateUtils.queryInventories("queryTwampSrcIPEquipment", filterMap, pageNumber, sizePerPage,
            "devID");
    }

    @Override
    protected List<Map<String, Object>> queryDeviceFromInv(List<ImportData> importDatas) throws ServiceException {
        LOGGER.warn("begin to queryDeviceFromInv, importDatas size {}", importDatas.size());
        // 并行流中写入，需线程安全
        List<Map<String, Object>> invsFromDb = Collections.synchronizedList(new ArrayList<>(importDatas.size()));
        // Rows are queried 255 at a time. For example, 600 rows become chunks of 255, 255 and 90,
        // giving three IPInterface queries that may run at once.
        ListUtils.partition(importDatas, 255).parallelStream().forEach(subImpoetDatas -> {
            // Objects.toString turns a missing device name into "null", and the set keeps each
            // name once per chunk.
            Set<String> allDevNames = subImpoetDatas.stream().flatMap(importData ->
                Stream.of(Objects.toString(importData.getDataMap().get(KEY_ATTR[0])))).collect(Collectors.toSet());
            Map<String, List<String>> param = new HashMap<>(1);
            // If the chunk yields no names, a single "null" name is sent so the filter is never an
            // empty list.
            param.put("devName", !CollectionUtil.isEmpty(allDevNames) ? new ArrayList<>(allDevNames) :
                new ArrayList<>(Collections.singletonList("null")));
            Set<String> hashSet = new HashSet<>();
            // The requested attribute set comes from the comma-separated list in getAttrs, which
            // holds 12 names.
            String[] strings = getAttrs().split(",");
            hashSet.addAll(Arrays.asList(strings));
            Collection<Map<String, Object>> ipInterface = QueryV2Util.query("IPInterface",
                hashSet, param, InvModelSource.ANLY);
            LOGGER.warn("interface size{}", ipInterface.size());
            invsFromDb.addAll(ipInterface);
        });
        LOGGER.warn("queryDeviceFromInv size {}", invsFromDb.size());
        return invsFromDb;
    }

    private String getAttrs() {
        return "showName,uuid,ipAddress,ipv6Address,vrf,ifIndex,osVersion,"
                + "productType,productVersion,devID,devIP,devName";
    }

    /**
     * 填充源设备信息
     *
     * @param testVo 克隆目标类
     * @param devMap 源设备信息
     */
    @Override
    public void genSourceInfo(TestVo testVo, Map<String, Object> devMap) {
        List<Map<String, String>> srcMatchList = new ArrayList<>();
        final Map<String, String> srcDevMap = new HashMap<String, String>();
        // srcIpAddressType is in devMap only after the base validate copied it there. Only "1"
        // picks ipAddress; any other value, including an absent one, picks ipv6Address.
        String srcIpType = String.valueOf(devMap.get("srcIpAddressType"));
        if (srcIpType.equals(IPV4)) {
            srcDevMap.put("sourceAddress", String.valueOf(devMap.get("ipAddress")));
        } else {
            srcDevMap.put("sourceAddress", String.valueOf(devMap.get("ipv6Address")));
        }
        // A missing attribute becomes the string "null" through String.valueOf, whereas vrf is
        // kept as a real null when absent.
        srcDevMap.put("osVersion", String.valueOf(devMap.get("osVersion")));
        srcDevMap.put("productType", String.valueOf(devMap.get("productType")));
        srcDevMap.put("productVersion", String.valueOf(devMap.get("productVersion")));
        srcDevMap.put("srcDeviceIFName", String.valueOf(devMap.get("showName")));
        srcDevMap.put("srcDeviceIP", String.valueOf(devMap.get("devIP")));
        srcDevMap.put("srcDeviceId", String.valueOf(devMap.get("devID")));
        srcDevMap.put("srcDeviceName", String.valueOf(devMap.get("devName")));
        srcDevMap.put("vrfName", devMap.get("vrf") == null ? null : String.valueOf(devMap.get("vrf")));
        // The source entry is tagged with the NE probe class name, and setSrcDevices gets a
        // one-element list.
        srcDevMap.put("srcDeviceType", EnumProbeClass.NE.name());
        srcMatchList.add(srcDevMap);
        testVo.setSrcDevices(srcMatchList);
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
        // Returning a clone means a caller's change to the array cannot alter KEY_ATTR.
        return KEY_ATTR.clone();
    }

    /**
     * 验证源设备
     *
     * @param importData 模板参数
     * @param srcDevMap 源设备信息
     * @param testVo 克隆设备
     * @param uiErrors UI异常
     * @param locale 国际化
     * @return 前置校验出错时返回false
     */
    @Override
    public boolean validate(ImportData importData, Map<String, Map<String, Object>> srcDevMap,
        TestVo testVo, UIErrors uiErrors, Locale locale) {
        // The super result is ignored. Any error now in uiErrors, including one recorded for this
        // UIErrors before this call, ends validation with false.
        super.validate(importData, srcDevMap, testVo, uiErrors, locale);
        if (uiErrors.isHaveError()) {
            return false;
        }
        Map<String, Object> map = importData.getDataMap();
        // The second lookup finds the same map that super.validate has just given the row's IP
        // type, so validateIpAddress picks the matching address check. An address error is only
        // recorded, and the method still returns true.
        Map<String, Object> devMap = srcDevMap.get(getKeyValue(map));
        if (devMap != null) {
            validateIpAddress(devMap, uiErrors, locale, importData.getRowNum());
        }
        return true;
    }
}
