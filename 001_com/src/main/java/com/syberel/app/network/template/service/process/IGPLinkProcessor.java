/*
 * Turns IGPLink inventory records into test definitions during template import. It pages IGPLink
 * links out of inventory and adds to each link the VRF, OS version, device IP and product data of
 * the IPInterface records at its A end and Z end. It then checks each imported row against those
 * links. serviceSpecialProcess must run over the service map before validateServiceInfos, because
 * the row check rejects any link that lacks the aEndInfOsVersion and zEndInfOsVersion values it
 * writes. validateServiceInfos then builds the test's source from the A end and its target from
 * the Z end, choosing IPv4 or IPv6 addresses by the row's ipAddressType.
 */
package com.syberel.app.network.template.service.process;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.platform.proxy.dao.InventoryDataDao;
import com.huawei.sqm.platform.proxy.dao.binding.PerfInventoryResponse;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.hc.core5.net.InetAddressUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IGPLinkProcessor extends BusinessProcessor
{
    private static final Logger LOGGER = LoggerFactory.getLogger(IGPLinkProcessor.class);

    /**
     * Telemetry acquisition periods that validateParams accepts when the test cycle is 60; any
     * other value, or none, fails the row.
     */
    private static final List<String> TELEMETRY_CYCLES = Arrays.asList("TELEMETRYACQUISITIONCYCLE5S",
        "TELEMETRYACQUISITIONCYCLE10S", "TELEMETRYACQUISITIONCYCLE30S");

    private static final String Z_END_INTERFACE_IP_ADDRESS = "zEndInterfaceIpAddress";

    private static final String Z_END_INTERFACE_IPV_6_ADDRESS = "zEndInterfaceIpv6Address";

    private static final String A_END_INTERFACE_IP_ADDRESS = "aEndInterfaceIpAddress";

    private static final String UUID = "uuid";

    private static final String A_END_INTERFACE_ID = "aEndInterfaceID";

    private static final String Z_END_INTERFACE_ID = "zEndInterfaceID";

    private static final String A_END_INTERFACE_NAME = "aEndInterfaceName";

    private static final String A_END_DEVICE_NAME = "aEndDeviceName";

    private static final String Z_END_DEVICE_NAME = "zEndDeviceName";

    private static final String A_END_DEVICE_ID = "aEndDeviceID";

    private static final String Z_END_DEVICE_ID = "zEndDeviceID";

    private static final String A_END_INTERFACE_IPV_6_ADDRESS = "aEndInterfaceIpv6Address";

    private static final String REMARK = "remark";

    private static final String SHOW_NAME = "showName";

    private static final String TWAMP_DSCPS = "twampDscps";

    private static final String OS_VERSION = "osVersion";

    private static final String PRODUCT_TYPE = "productType";

    private static final String PRODUCT_VERSION = "productVersion";

    /**
     * Written by serviceSpecialProcess and read by genSourceInfo and by the OS-version check in
     * validateServiceInfos.
     */
    private static final String AENDINFOS_VERSION = "aEndInfOsVersion";

    /**
     * Written by serviceSpecialProcess and read by genTargetInfo and by the OS-version check in
     * validateServiceInfos.
     */
    private static final String Z_END_INF_OS_VERSION = "zEndInfOsVersion";

    private static final int REC_NUM_PER_PAGE = 200;

    /**
     * Batch size for IPInterface lookups. Each batch is fetched as one page of this same size, so
     * a batch never spills onto a second page.
     */
    private static final int QUERY_IPINTERFACE_PAGE_SIZE = 200;

    /**
     * 发包间隔
     */
    private static final List<String> SEND_DURATION_LSIT = Arrays.asList("10MS", "100MS", "1S", "30S");

    /**
     * Import key attribute, handed out as a copy through getKeyAttr.
     */
    private static final String[] KEY_ATTR = {"linkName"};

    /**
     * Columns written on export: the address, name and DSCP fields of QUERY_ATTRIBUTES, without
     * the uuid, device and interface IDs or names.
     */
    private static final String[] EXPORT_ATTRIBUTES = {REMARK, SHOW_NAME, A_END_INTERFACE_IP_ADDRESS,
        A_END_INTERFACE_IPV_6_ADDRESS, Z_END_INTERFACE_IP_ADDRESS, Z_END_INTERFACE_IPV_6_ADDRESS, TWAMP_DSCPS};

    /**
     * Properties requested for each IGPLink record. They include the uuid, device and interface
     * fields that genSourceInfo and genTargetInfo read later.
     */
    private static final String[] QUERY_ATTRIBUTES = {REMARK, SHOW_NAME, A_END_INTERFACE_IP_ADDRESS,
        A_END_INTERFACE_IPV_6_ADDRESS, Z_END_INTERFACE_IP_ADDRESS, Z_END_INTERFACE_IPV_6_ADDRESS, UUID,
        A_END_INTERFACE_NAME, "zEndInterfaceName", A_END_DEVICE_NAME, Z_END_DEVICE_NAME, A_END_DEVICE_ID,
        Z_END_DEVICE_ID, A_END_INTERFACE_ID, Z_END_INTERFACE_ID, TWAMP_DSCPS};

    @Override
    public String queryDeviceFromInv(int pageNumber, int sizePerPage)
    {
        // Fetches one page of IGPLink records sorted by showName ascending and returns the
        // inventory reply as raw JSON for the caller to parse.
        Map<String, Object> filterMap = new HashMap<>();
        // 用于占不需要过滤需要使用
        filterMap.put(SHOW_NAME, " ");

        Map<String, Object> params = new HashMap<>();
        params.put("pageNumber", pageNumber);
        params.put("sizePerPage", sizePerPage);
        params.put("filterMap", filterMap);
        params.put("order", "asc");
        params.put("solutionTypeID", "-1");
        params.put("orderByProps", Collections.singletonList(SHOW_NAME));
        params.put("propertyList", Arrays.asList(QUERY_ATTRIBUTES));
        params.put("resSpecName", "IGPLink");

        LOGGER.error("Params is {}", JsonUtil.toJson(params));
        return new InventoryDataDao().query("queryInventories", params);
    }

    /**
     * Builds the single target entry from the link's Z end. An ipAddressType of "1" selects the
     * IPv4 address; any other value, including a missing one, selects IPv6. Fields filled with
     * String.valueOf turn a missing key into the text "null", while the address, VRF and OS
     * version stay real nulls.
     */
    @Override
    public void genTargetInfo(TestVo testVo, Map<String, Object> devMap)
    {
        Map<String, String> targetInfo = new HashMap<>();
        String srcIpType = String.valueOf(devMap.get("ipAddressType"));
        if (srcIpType.equals("1")) {
            targetInfo.put("targetAddress", null == devMap.get(Z_END_INTERFACE_IP_ADDRESS) ? null
                : String.valueOf(devMap.get(Z_END_INTERFACE_IP_ADDRESS)));
        }
        else {
            targetInfo.put("targetAddress", null == devMap.get(Z_END_INTERFACE_IPV_6_ADDRESS) ? null
                : String.valueOf(devMap.get(Z_END_INTERFACE_IPV_6_ADDRESS)));
        }
        // targetPort is copied into the link map from the import row by validateServiceInfos.
        targetInfo.put("reflectorPort", String.valueOf(devMap.get("targetPort")));
        targetInfo.put("targetName", String.valueOf(devMap.get(Z_END_DEVICE_NAME)));
        targetInfo.put("targetDeviceId", String.valueOf(devMap.get(Z_END_DEVICE_ID)));
        // 使用IGPLink，当中的device都是NE类型
        targetInfo.put("targetDeviceType", EnumTargetDeviceType.NE.name());
        targetInfo.put("linkServiceID", String.valueOf(devMap.get(UUID)));
        // zEndInfVrf is set by serviceSpecialProcess from the Z-end IPInterface record.
        targetInfo.put("targetVpn", null == devMap.get("zEndInfVrf")
            ? null
            : String.valueOf(devMap.get("zEndInfVrf")));
        targetInfo.put(OS_VERSION, null == devMap.get(Z_END_INF_OS_VERSION)
            ? null
            : String.valueOf(devMap.get(Z_END_INF_OS_VERSION)));
        List<Map<String, String>> matchLst = new ArrayList<>();
        matchLst.add(targetInfo);
        // Replaces any earlier target list with this one-element list.
        testVo.setTargetAdds(matchLst);
    }

    @Override
    protected String[] getExportAttributes()
    {
        // Returns a copy so callers cannot change the shared array.
        return EXPORT_ATTRIBUTES.clone();
    }

    @Override
    public int getRecNumPerPage()
    {
        return 3000;
    }

    @Override
    protected String[] getKeyAttr()
    {
        return KEY_ATTR.clone();
    }

    @Override
    public void serviceSpecialProcess(Map<String, Map<String, Object>> serviceInfo)
    {
        // Enriches every link in place with VRF, OS version, device IP, product type and product
        // version for both ends. The values come from the IPInterface records that match its
        // aEndInterfaceID and zEndInterfaceID. A link with either interface absent from the lookup
        // is logged and left unenriched, so validateServiceInfos later rejects it for missing OS
        // versions.
        if (MapUtils.isEmpty(serviceInfo)) {
            LOGGER.error("serviceInfo is empty");
            return;
        }
        // 根据IGPLink服务配置的A端接口、Z端接口ID去IPInterface资源中查询
        Map<String, Map<String, String>> interfaces = getIpInterface(serviceInfo);
        // Only the value maps are changed and no entry is removed; the iterator is used just to
        // walk the map.
        final Iterator<Map.Entry<String, Map<String, Object>>> iter = serviceInfo.entrySet().iterator();
        while (iter.hasNext()) {
            final Map.Entry<String, Map<String, Object>> next = iter.next();
            final Map<String, Object> currVal = next.getValue();

            // The stored ID is turned into text for the lookup; a missing ID becomes "null" and
            // normally finds nothing.
            final Map<String, String> aEndDeviceInfoMap =
                interfaces.get(String.valueOf(currVal.get(A_END_INTERFACE_ID)));
            if (aEndDeviceInfoMap == null) {
                LOGGER.error("aEndInterfaceID {} does not exist in IPInterface inventory",
                    currVal.get(A_END_INTERFACE_ID));
                continue;
            }
            final Map<String, String> zEndDeviceInfoMap =
                interfaces.get(String.valueOf(currVal.get(Z_END_INTERFACE_ID)));
            if (zEndDeviceInfoMap == null) {
                LOGGER.error("zEndInterfaceID {} does not exist in IPInterface inventory",
                    currVal.get(Z_END_INTERFACE_ID));
                continue;
            }
            // Falls back to an empty map so the puts below store nulls instead of failing.
            Map<String, String> aEndInterfaceMap =
                interfaces.getOrDefault(currVal.get(A_END_INTERFACE_ID), Collections.emptyMap());
            currVal.put("aEndInfVrf", aEndInterfaceMap.get("vrf"));

            Map<String, String> zEndInterfaceMap =
                interfaces.getOrDefault(currVal.get(Z_END_INTERFACE_ID), Collections.emptyMap());
            currVal.put("zEndInfVrf", zEndInterfaceMap.get("vrf"));

            // genSourceInfo reads these A-end keys, and genTargetInfo reads the Z-end OS version
            // and VRF.
            currVal.put(AENDINFOS_VERSION, aEndInterfaceMap.get(OS_VERSION));
            currVal.put(Z_END_INF_OS_VERSION, zEndInterfaceMap.get(OS_VERSION));
            currVal.put("aEndDevIP", aEndInterfaceMap.get("devIP"));
            currVal.put("zEndDevIP", zEndInterfaceMap.get("devIP"));
            currVal.put("aEndInfProductType", aEndInterfaceMap.get(PRODUCT_TYPE));
            currVal.put("zEndInfProductType", zEndInterfaceMap.get(PRODUCT_TYPE));
            currVal.put("aEndInfProductVersion", aEndInterfaceMap.get(PRODUCT_VERSION));
            currVal.put("zEndInfProductVersion", zEndInterfaceMap.get(PRODUCT_VERSION));
        }
    }

    private Map<String, Map<String, String>> getIpInterface(Map<String, Map<String, Object>> serviceInfo)
    {
        // Collects the distinct interface IDs of all links, fetches their IPInterface records in
        // batches and merges the results into one map. For example, 150 links naming 300 distinct
        // IDs give batches of 200 and 100, so two queries. A batch whose query fails contributes
        // nothing, and the caller then skips its links.
        LOGGER.error("[temp serviceInfo]:{}", JsonUtil.toJson(serviceInfo));
        // Sized for two IDs per link. Shared IDs collapse in the set, and a link missing an ID
        // adds null.
        Set<Object> ipInterfaceIds =
            Sets.newHashSetWithExpectedSize(serviceInfo.size() + serviceInfo.size());
        serviceInfo.entrySet().forEach(entry -> {
            ipInterfaceIds.add(entry.getValue().get(A_END_INTERFACE_ID));
            ipInterfaceIds.add(entry.getValue().get(Z_END_INTERFACE_ID));
        });
        if (AnlyCollectionUtils.isEmpty(ipInterfaceIds)) {
            return Collections.emptyMap();
        }
        List<Object> ipInterfaceList = Lists.newArrayList(ipInterfaceIds);
        // Splits the IDs into consecutive sublists of at most 200 each.
        List<List<Object>> partitions = Lists.partition(ipInterfaceList, QUERY_IPINTERFACE_PAGE_SIZE);
        // 一次查询200条IPInterface资源
        Map<String, Map<String, String>> ipInterfaceDatas =
            Maps.newHashMapWithExpectedSize(ipInterfaceIds.size());
        partitions.forEach(subList -> {
            Map<String, Map<String, String>> ipInterfaces =
                queryIPInterface(subList, 1, QUERY_IPINTERFACE_PAGE_SIZE);
            ipInterfaceDatas.putAll(ipInterfaces);
        });

        return ipInterfaceDatas;
    }

    /**
     * 按需查询IPInterface，只查询vrf\productType\productVersion\osversion\devip字段
     */
    private Map<String, Map<String, String>> queryIPInterface(List ipInterfaceUuids, int pageNumber, int recNumPerPage)
    {
        // Filters IPInterface by the uuid list and asks for page pageNumber of recNumPerPage
        // records. With batches of at most 200 and a page size of 200, one page returns every
        // match.
        Map<String, Object> filterMap = new HashMap<>();
        filterMap.put(UUID, ipInterfaceUuids);
        Map<String, Object> params = new HashMap<>();
        params.put("pageNumber", pageNumber);
        params.put("sizePerPage", recNumPerPage);
        params.put("filterMap", filterMap);
        params.put("order", "asc");
        params.put("solutionTypeID", "-1");
        params.put("orderByProps", Collections.singletonList(UUID));
        params.put("propertyList",
            Arrays.asList(UUID, "vrf", OS_VERSION, "devIP",
                PRODUCT_TYPE, PRODUCT_VERSION));
        params.put("resSpecName", "IPInterface");
        LOGGER.error("Params is {}", JsonUtil.toJson(params));
        final String ifsStr = new InventoryDataDao().query("queryInventories", params);
        // An empty reply and a non-zero errorCode both yield an empty map, so every interface in
        // this batch looks absent.
        if (StringUtils.isEmpty(ifsStr)) {
            return Collections.emptyMap();
        }
        PerfInventoryResponse invResp = JsonUtil.fromJson(ifsStr, PerfInventoryResponse.class);
        if (invResp.getErrorCode() != 0) {
            return Collections.emptyMap();
        }
        // serviceSpecialProcess looks entries in this map up by interface ID.
        return invResp.getData();
    }

    @Override
    public void genSourceInfo(TestVo testVo, Map<String, Object> devMap)
    {
        // Builds the single source entry from the link's A end, the same way genTargetInfo does:
        // "1" takes the IPv4 address, anything else the IPv6 one. OS version, product type,
        // product version and VRF stay null when absent. srcDeviceIP and the name and ID fields
        // become the text "null".
        Map<String, String> sourceInfo = new HashMap<>();
        String srcIpType = String.valueOf(devMap.get("ipAddressType"));
        if (srcIpType.equals("1")) {
            sourceInfo.put("sourceAddress", null == devMap.get(A_END_INTERFACE_IP_ADDRESS) ? null
                : String.valueOf(devMap.get(A_END_INTERFACE_IP_ADDRESS)));
        }
        else {
            sourceInfo.put("sourceAddress", null == devMap.get(A_END_INTERFACE_IPV_6_ADDRESS) ? null
                : String.valueOf(devMap.get(A_END_INTERFACE_IPV_6_ADDRESS)));
        }
        sourceInfo.put("srcDeviceIFName", String.valueOf(devMap.get(A_END_INTERFACE_NAME)));
        sourceInfo.put("srcDeviceId", String.valueOf(devMap.get(A_END_DEVICE_ID)));
        sourceInfo.put("srcDeviceName", String.valueOf(devMap.get(A_END_DEVICE_NAME)));
        // 由于serviceInfo是IGPLink，所以设备类型是NE
        sourceInfo.put("srcDeviceType", EnumProbeClass.NE.name());
        sourceInfo.put("linkServiceID", String.valueOf(devMap.get(UUID)));
        sourceInfo.put("osVersion",
            null == devMap.get(AENDINFOS_VERSION) ? null : String.valueOf(devMap.get(AENDINFOS_VERSION)));
        sourceInfo.put("productType", null == devMap.get("aEndInfProductType") ? null
            : String.valueOf(devMap.get("aEndInfProductType")));
        sourceInfo.put("productVersion", null == devMap.get("aEndInfProductVersion") ? null
            : String.valueOf(devMap.get("aEndInfProductVersion")));
        sourceInfo.put("srcDeviceIP", String.valueOf(devMap.get("aEndDevIP")));
        sourceInfo.put("vrfName", null == devMap.get("aEndInfVrf")
            ? null
            : String.valueOf(devMap.get("aEndInfVrf")));
        List<Map<String, String>> matchLst = new ArrayList<>();
        matchLst.add(sourceInfo);
        // Replaces any earlier source list.
        testVo.setSrcDevices(matchLst);
    }

    @Override
    public Map<String, String> genTestExt(Map<String, Object> dataMap, Map<String, String> testExtMap)
    {
        // Adds values to the given map and returns that same map. Only the exact text "true" gives
        // ISTRUE; false, missing or any other value gives ISFALSE. Only a cycle of "60" adds the
        // telemetry period and acquisitionType TELEMETRY. The period is copied unchecked here;
        // validateParams is where it is checked.
        testExtMap.put("neReportDelay",
            "true".equals(String.valueOf(dataMap.get("testParameterGroup_reportDelay"))) ? "ISTRUE" : "ISFALSE");
        String testCycle = String.valueOf(dataMap.get("testParameterGroup_cycle"));
        if ("60".equals(testCycle)) {
            testExtMap.put("telemetryAcquisitionCycle",
                String.valueOf(dataMap.get("testParameterGroup_telemetryAcquisitionPeriod")));
            testExtMap.put("acquisitionType", "TELEMETRY");
        }
        return testExtMap;
    }

    @Override
    public void validateParams(ImportData ele, UIErrors uiErrors, Locale locale)
    {
        // Adds row errors without returning early, so one row can get both a delay error and a
        // telemetry error.
        Map<String, Object> map = ele.getDataMap();
        int rowNum = ele.getRowNum();
        // reportDelay must be literally "true" or "false"; a missing value becomes "null" and
        // fails.
        if (!("true".equals(String.valueOf(map.get("testParameterGroup_reportDelay"))))
            && !("false".equals(String.valueOf(map.get("testParameterGroup_reportDelay"))))) {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("com.syberel.app.network.DelayConfiguration",
                "com.syberel.app.network.DelayConfiguration" + ".error", "com.syberel.app.network.template", locale, rowNum),
                uiErrors);
        }
        String testCycle = String.valueOf(map.get("testParameterGroup_cycle"));
        String telemetryCycle = String.valueOf(map.get("testParameterGroup_telemetryAcquisitionPeriod"));
        String sendDuration = String.valueOf(map.get("testParameterGroup_sendDuration"));
        // With a cycle of 60, the row fails when the period is missing or not in TELEMETRY_CYCLES.
        // It also fails when a listed sendDuration clashes with the period: 1S with 5S, or 30S
        // with 5S or 10S. For example, cycle 60 with TELEMETRYACQUISITIONCYCLE10S and 30S fails,
        // while the same period with 1S passes, as does any sendDuration outside
        // SEND_DURATION_LSIT. Other cycles skip this check.
        if (null != map.get("testParameterGroup_cycle") && "60".equals(testCycle) && ((null == map
            .get("testParameterGroup_telemetryAcquisitionPeriod")) || !(TELEMETRY_CYCLES.contains(telemetryCycle))
            || (null != map.get("testParameterGroup_telemetryAcquisitionPeriod") && TELEMETRY_CYCLES
            .contains(telemetryCycle) && null != map.get("testParameterGroup_sendDuration") && SEND_DURATION_LSIT
            .contains(sendDuration) && ("1S".equals(sendDuration) && "TELEMETRYACQUISITIONCYCLE5S"
            .equals(telemetryCycle) || "30S".equals(sendDuration) && ("TELEMETRYACQUISITIONCYCLE5S"
            .equals(telemetryCycle) || "TELEMETRYACQUISITIONCYCLE10S".equals(telemetryCycle)))))) {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("com.syberel.app.network.telemetryAcquisitionCycle",
                "com.syberel.app.network.telemetryAcquisitionCycle" + ".error", "com.syberel.app.network.template", locale,
                rowNum), uiErrors);
        }
    }

    @Override
    public boolean validateServiceInfos(ImportData importData, Map<String, Map<String, Object>> serviceInfo,
        TestVo testVo, UIErrors uiErrors, Locale locale)
    {
        // Matches the row to its link by key value, checks addresses, nickname and enrichment,
        // then fills testVo's source and target and runs the shared validate. Each failure adds
        // one error and returns at once. The result reports whether uiErrors holds any error,
        // including errors added before this call.
        int rowNum = importData.getRowNum();
        Map<String, Object> datas = importData.getDataMap();
        // A row whose key names no known link gets the source-device error in the else branch.
        Map<String, Object> data = serviceInfo.get(getKeyValue(datas));
        if (data != null) {
            // 判断ip地址的类型是ipv4/ipv6后，判断服务上是否配置ipv4/ipv6地址
            if ("1".equals(String.valueOf(datas.get("ipAddressType")))) {
                // Both ends must carry a valid address of the row's family; a missing address
                // becomes "null" and fails.
                if (!InetAddressUtils.isIPv4Address(String.valueOf(data.get(A_END_INTERFACE_IP_ADDRESS)))
                    || !InetAddressUtils.isIPv4Address(String.valueOf(data.get(Z_END_INTERFACE_IP_ADDRESS)))) {
                    TemplateImportAndExportUtils
                        .fillUIErrors(new UIErrorParams("com.syberel.app.network.ipTypeIsWrong",
                            "com.syberel.app.network.ipTypeIsWrong.error", "com.syberel.app.network.TestCase", locale, rowNum),
                            uiErrors);
                    return uiErrors.isHaveError();
                }
            }
            else {
                if (!InetAddressUtils.isIPv6Address(String.valueOf(data.get(A_END_INTERFACE_IPV_6_ADDRESS)))
                    || !InetAddressUtils.isIPv6Address(String.valueOf(data.get(Z_END_INTERFACE_IPV_6_ADDRESS)))) {
                    TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("com.syberel.app.network.ipTypeIsWrong",
                        "com.syberel.app.network.ipTypeIsWrong.error", "com.syberel.app.network.TestCase", locale, rowNum),
                        uiErrors);
                    return uiErrors.isHaveError();
                }
            }
            // Copied into the link map so genSourceInfo and genTargetInfo take the address family
            // and reflector port from the row.
            data.put("ipAddressType", datas.get("ipAddressType"));
            data.put("targetPort", datas.get("targetPort"));
            String nickName = MapUtils.getString(datas, "nickName");

            // A missing nickname skips the check, and null is stored as the nickname.
            if (nickName != null && !validateNickName(nickName)) {
                TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("com.syberel.app.network.nickName",
                    "com.syberel.app.network.nickname" + ".error", "com.syberel.app.network.TestCase", locale, rowNum),
                    uiErrors);
                return uiErrors.isHaveError();
            }
            testVo.setNickName(nickName);
            // Null when serviceSpecialProcess skipped the link or the interface record had no
            // osVersion.
            if (data.get(AENDINFOS_VERSION) == null || data.get(Z_END_INF_OS_VERSION) == null) {
                TemplateImportAndExportUtils
                    .fillUIErrors(new UIErrorParams("com.syberel.app.network.TestCase",
                        "com.syberel.app.network.getInterfacefail", "com.syberel.app.network.TestCase", locale, rowNum),
                        uiErrors);
                return uiErrors.isHaveError();
            }

            // Source and target are generated first so that validate checks the filled testVo.
            genSourceInfo(testVo, data);
            genTargetInfo(testVo, data);
            validate(testVo, uiErrors, locale, rowNum);
        }
        else {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("com.syberel.app.network.srcDeviceName",
                "com.syberel.app.network.getsrcdevicefail", "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
            return uiErrors.isHaveError();
        }
        return uiErrors.isHaveError();
    }

}
