/*
 * Lists the IP interfaces of L3VPN services from inventory for export, and turns imported template
 * rows into TWAMP test definitions. The export path runs queryDeviceFromInv, which reads one page
 * of interfaces and hands it to fillTwampTestCount; that method joins each interface to its
 * service's twampTestCount through the interface's serviceID. On import, serviceSpecialProcess
 * writes a serviceID onto every service-info entry by matching service names, and genSourceInfo
 * later copies it into the test's extension map, so it has to run first. validateServiceInfos
 * looks up the source and target entries for a row, fills the TestVo through genSourceInfo and
 * genTargetInfo, then checks the IP types and nickname.
 */
package com.syberel.app.network.template.service.process;

import com.google.common.collect.ImmutableMap;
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
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.hc.core5.net.InetAddressUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class L3vpnProcessor extends BusinessProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(L3vpnProcessor.class);

    private static final String SERVICE_NAME = "serviceName";

    private static final String SHOW_NAME = "showName";

    private static final String PRODUCT_TYPE = "productType";

    private static final String IPV6_ADDR = "ipv6Address";

    private static final String IPV4_ADDR = "ipAddress";

    private static final String PRODUCT_VERSION = "productVersion";

    private static final String UUID = "uuid";

    private static final String VRF = "vrf";

    private static final String DEV_NAME = "devName";

    private static final String OS_VERSION = "osVersion";

    /**
     * Attributes whose values identify a row's source interface; they are handed to the base class
     * through getKeyAttr.
     */
    private static final String[] KEY_ATTR = {"l3vpnName", "srcDeviceName", "srcDeviceIfName"};

    /**
     * Attributes that identify a row's target interface; fillter and validateServiceInfos both use
     * them to match the target side.
     */
    private static final String[] TARGET_KEY_ATTR = {"l3vpnName", "targetDevName", "targetIfShowName"};

    /**
     * Export columns. twampTestCount is not an interface attribute and is added afterwards by
     * fillTwampTestCount.
     */
    private static final String[] EXPORT_ATTRIBUTES = {SERVICE_NAME, DEV_NAME, SHOW_NAME, IPV4_ADDR, IPV6_ADDR,"twampTestCount"};

    private static final String SERVICE_ID = "serviceID";

    /**
     * serviceID is queried only so fillTwampTestCount can join each interface to its service; it
     * is removed again before the export is returned.
     */
    private static final String[] QUERY_ATTRIBUTES = {
        SERVICE_NAME, DEV_NAME, SHOW_NAME, IPV4_ADDR, IPV6_ADDR,
        UUID, VRF,
        OS_VERSION, PRODUCT_TYPE, PRODUCT_VERSION, "devID", "devIP", SERVICE_ID};



    @Override
    public String queryDeviceFromInv(int pageNumber, int sizePerPage) {
        Map<String, Object> filterMap = new HashMap<>();
        filterMap.put(SHOW_NAME, " ");
        filterMap.put(SERVICE_NAME, " ");
        filterMap.put(IPV4_ADDR, " ");

        // Paging settings shared by the interface query and the service query in
        // fillTwampTestCount. The map is immutable, so each query copies it into a HashMap before
        // adding its own keys.
        Map<String, Object> filterTemplate = ImmutableMap.<String, Object>builder()
                .put("pageNumber", pageNumber)
                .put("sizePerPage", sizePerPage)
                .put("order", "asc")
                .put("solutionTypeID", "-1")
                .build();

        Map<String, Object> params = new HashMap<>(filterTemplate);
        params.put("filterMap", filterMap);
        params.put("orderByProps", Arrays.asList(SERVICE_NAME, DEV_NAME, SHOW_NAME));
        params.put("propertyList", Arrays.asList(QUERY_ATTRIBUTES));
        params.put("resSpecName", "IPInterface");

        LOGGER.info("Params is {}", JsonUtil.toJson(params));

        String queryInventories = new InventoryDataDao().query("queryInventories", params);
        // The parsed records still carry serviceID and lack twampTestCount until
        // fillTwampTestCount runs.
        PerfInventoryResponse exportDataWithoutTwampTestCount = JsonUtil.fromJson(queryInventories, PerfInventoryResponse.class);
        // 增加探测次数字段
        return fillTwampTestCount(exportDataWithoutTwampTestCount, filterTemplate);
    }

    private String fillTwampTestCount(PerfInventoryResponse exportDataWithoutTwampTestCount, Map<String, Object> filterTemplate) {
        // The service lookup reads every service page, using the caller's page size, so each
        // interface can find its service whichever page the service is on.
        Map<String, Object> l3vpnParams = new HashMap<>(filterTemplate);
        // Unlike the interface query, no property filter is sent here, so every L3VPN service is
        // listed.
        l3vpnParams.put("filterMap", "{}");
        l3vpnParams.put("orderByProps", Collections.singletonList(SHOW_NAME));
        l3vpnParams.put("propertyList", Arrays.asList(SHOW_NAME, "commonuuid", "twampTestCount"));
        l3vpnParams.put("resSpecName", "L3VPNService");
        // The cast holds because sizePerPage was boxed from an int parameter in
        // queryDeviceFromInv.
        int sizePerPage = (Integer) filterTemplate.get("sizePerPage");
        // The map built next is keyed by commonuuid. A repeated commonuuid keeps the last value,
        // and a missing twampTestCount is stored as null.
        // <service uuid, twampTestCount>
        Map<String, String> serviceName2TwampTestCountMap = new HashMap<>();
        for (int servicePage = 1; ; servicePage++) {
            l3vpnParams.put("pageNumber", servicePage);
            String queryInventories = new InventoryDataDao().query("queryInventories", l3vpnParams);
            PerfInventoryResponse response = JsonUtil.fromJson(queryInventories, PerfInventoryResponse.class);
            Map<String, Map<String, String>> services = response.getData();
            services.values().forEach(dt -> serviceName2TwampTestCountMap.put(dt.get("commonuuid"), dt.get("twampTestCount")));
            // A short page marks the end. With a page size of 50 and 120 services, pages 1 and 2
            // return 50 each and page 3 returns 20, so the loop stops. With exactly 100 services,
            // page 3 comes back empty and the loop stops there.
            if (services.isEmpty() || services.size() < sizePerPage) {
                break;
            }
        }

        // Each interface gets the count of the service whose commonuuid equals its serviceID. If
        // no service matches, the value is null. serviceID is then removed, so it does not appear
        // in the exported JSON.
        exportDataWithoutTwampTestCount.getData().forEach((uuid, data) -> {
            String serviceId = data.get("serviceID");
            data.put("twampTestCount", serviceName2TwampTestCountMap.get(serviceId));
            data.remove("serviceID");
        });
        return JsonUtil.toJson(exportDataWithoutTwampTestCount);
    }

    @Override
    public void genTargetInfo(TestVo testVo, Map<String, Object> devMap) {
        // > targetAdds
        List<Map<String, String>> dstMatchList = new ArrayList<>();
        Map<String, String> dstDevMap = new HashMap<>();
        String srcIpType = String.valueOf(devMap.get("ipAddressType"));
        // Only the value "1" selects IPv4. Any other value selects IPv6, including a missing one,
        // because String.valueOf turns null into "null".
        if (srcIpType.equals("1")) {
            // Optional attributes stay null when absent. The device ID, name and port below use
            // String.valueOf and become the text "null" instead.
            dstDevMap.put("targetAddress",null == devMap.get(IPV4_ADDR) ? null : String.valueOf(devMap.get(IPV4_ADDR)));
        } else {
            dstDevMap.put("targetAddress",null == devMap.get(IPV6_ADDR) ? null : String.valueOf(devMap.get(IPV6_ADDR)));
        }
        dstDevMap.put("osVersion",null == devMap.get(OS_VERSION) ? null : String.valueOf(devMap.get(OS_VERSION)));
        dstDevMap.put("tar_productType",null == devMap.get(PRODUCT_TYPE) ? null : String.valueOf(devMap.get(PRODUCT_TYPE)));
        dstDevMap.put("targetDeviceId", String.valueOf(devMap.get("devID")));
        dstDevMap.put("targetName", String.valueOf(devMap.get(DEV_NAME)));
        // targetPort is not an inventory attribute; validateServiceInfos copies it from the
        // imported row into devMap before calling this method.
        dstDevMap.put("reflectorPort", String.valueOf(devMap.get("targetPort")));
        dstDevMap.put("targetVpn",null == devMap.get(VRF) ? null : String.valueOf(devMap.get(VRF)));
        // Sources and targets are always described as network-element probes.
        dstDevMap.put("targetDeviceType", EnumProbeClass.NE.name());
        dstMatchList.add(dstDevMap);
        testVo.setTargetAdds(dstMatchList);
    }

    @Override
    protected String[] getExportAttributes() {
        // A copy is returned so callers cannot change the shared static array.
        return EXPORT_ATTRIBUTES.clone();
    }

    @Override
    public int getRecNumPerPage() {
        // This is the page size.
        return 3000;
    }

    @Override
    protected String[] getKeyAttr() {
        return KEY_ATTR.clone();
    }

    @Override
    protected void fillter(List<ImportData> testCaseList, Map<String, Map<String, Object>> targetDevMap,
        List<Map<String, Object>> invs) {
        // Every inventory record is tried against every test case. Both lists are cut into chunks
        // of 10000 that run as parallel streams, so pairs are matched concurrently and in no fixed
        // order. A null list skips all matching.
        Optional.ofNullable(invs).ifPresent(all -> ListUtils.partition(all, 10000).parallelStream()
            .forEach(part -> part.stream().forEach(inv -> Optional.ofNullable(testCaseList)
                .ifPresent(subAll -> ListUtils.partition(subAll, 10000).parallelStream()
                    .forEach(subPart -> subPart.stream().forEach(testCase -> {
                        // Each pair is matched twice: first on the default source key, then on the
                        // target key attributes.
                        matchByKeyValue(targetDevMap, inv, testCase);
                        matchBySpecialKeyValue(getSpecialKeyAttr(TARGET_KEY_ATTR), targetDevMap, inv, testCase);
                    }))))));
    }

    @Override
    public void serviceSpecialProcess(Map<String, Map<String, Object>> serviceInfo) {
        // Maps service showName to service uuid across all pages. A name seen again on a later
        // page replaces the earlier uuid.
        Map<String, String> l3vpns = new HashMap<>();
        int pageNumber = 1;

        // Paging stops at the first page that returns no service. With 6000
        // services, pages 1 and 2 return 3000 each and page 3 returns 0. A failed query also
        // returns an empty page, which ends the loop with whatever has been collected so far.
        while (true) {
            Map<String, String> invs = queryL3vpn(pageNumber, this.getRecNumPerPage());
            l3vpns.putAll(invs);
            if (invs.isEmpty()) {
                // The serviceID values are assigned only after every page has been read, so each
                // service name is looked up against the complete map.
                Iterator<Map.Entry<String, Map<String, Object>>> iter = serviceInfo.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Map<String, Object>> next = iter.next();
                    Map<String, Object> currVal = next.getValue();
                    // A service name with no matching L3VPN sets serviceID to null; the key is
                    // still written.
                    currVal.put(SERVICE_ID, l3vpns.get(currVal.get(SERVICE_NAME)));
                }
                break;
            }
            pageNumber++;
        }

    }

    private Map<String, String> queryL3vpn(int pageNumber, int recNumPerPage) {

        Map<String, Object> filterMap = new HashMap<>();
        filterMap.put(SHOW_NAME, " ");
        Map<String, Object> paraMap = new HashMap<>();
        paraMap.put("pageNumber", pageNumber);
        // The caller passes getRecNumPerPage, which is 3000.
        paraMap.put("sizePerPage", recNumPerPage);
        paraMap.put("filterMap", filterMap);
        paraMap.put("order", "desc");
        paraMap.put("solutionTypeID", "-1");
        paraMap.put("orderByProps", Arrays.asList(UUID, SHOW_NAME));
        paraMap.put("propertyList", Arrays.asList(UUID, SHOW_NAME));
        paraMap.put("resSpecName", "L3VPNService");

        LOGGER.error("paraMap is {}", JsonUtil.toJson(paraMap));

        String respJson = new InventoryDataDao().query("queryInventories", paraMap);
        // An empty body or a non-zero error code gives an empty map, which serviceSpecialProcess
        // treats as the last page.
        if (StringUtils.isEmpty(respJson)) {
            return Collections.emptyMap();
        }
        PerfInventoryResponse invResp = JsonUtil.fromJson(respJson, PerfInventoryResponse.class);
        if (invResp.getErrorCode() != 0) {
            return Collections.emptyMap();
        }
        Map<String, Map<String, String>> data = invResp.getData();

        // Sized for one full page of services.
        Map<String, String> retMap = new HashMap<>(recNumPerPage);
        for (Map.Entry<String, Map<String, String>> map : data.entrySet()) {
            Map<String, String> values = map.getValue();
            // Keyed by showName because serviceSpecialProcess matches on service names. Two
            // services with the same name on one page keep whichever entry comes last.
            retMap.put(values.get(SHOW_NAME), values.get(UUID));
        }

        return retMap;
    }

    @Override
    public void genSourceInfo(TestVo testVo, Map<String, Object> devMap) {
        // > srcDevices
        Map<String, String> srcDevMap = new HashMap<>();
        // The address is chosen by the same rule as in genTargetInfo: "1" means IPv4 and anything
        // else means IPv6.
        if ("1".equals(String.valueOf(devMap.get("ipAddressType")))) {
            srcDevMap.put("sourceAddress", null == devMap.get(IPV4_ADDR) ? null : String.valueOf(devMap.get(IPV4_ADDR)));
        } else {
            srcDevMap.put("sourceAddress", null == devMap.get(IPV6_ADDR) ? null : String.valueOf(devMap.get(IPV6_ADDR)));
        }
        srcDevMap.put("osVersion", null == devMap.get(OS_VERSION) ? null : String.valueOf(devMap.get(OS_VERSION)));
        srcDevMap.put("productType", null == devMap.get(PRODUCT_TYPE) ? null : String.valueOf(devMap.get(PRODUCT_TYPE)));
        srcDevMap.put("productVersion", null == devMap.get(PRODUCT_VERSION) ? null : String.valueOf(devMap.get(PRODUCT_VERSION)));
        // These four fields use String.valueOf, so a missing attribute becomes the text "null"
        // rather than null.
        srcDevMap.put("srcDeviceIFName", String.valueOf(devMap.get(SHOW_NAME)));
        srcDevMap.put("srcDeviceIP", String.valueOf(devMap.get("devIP")));
        srcDevMap.put("srcDeviceId", String.valueOf(devMap.get("devID")));
        srcDevMap.put("srcDeviceName", String.valueOf(devMap.get(DEV_NAME)));
        srcDevMap.put("vrfName", (devMap.get(VRF) == null) ? null : String.valueOf(devMap.get(VRF)));
        srcDevMap.put("srcDeviceType", EnumProbeClass.NE.name());
        List<Map<String, String>> srcMatchList = new ArrayList<>();
        srcMatchList.add(srcDevMap);
        testVo.setSrcDevices(srcMatchList);

        testVo.getTestExt().put("l3VpnServiceName", String.valueOf(devMap.get(SERVICE_NAME)));
        // SERVICE_ID is the uuid that serviceSpecialProcess stored on this entry. If no service
        // matched, String.valueOf writes the text "null".
        testVo.getTestExt().put("l3VpnServiceID",String.valueOf(devMap.get(SERVICE_ID)));

    }

    @Override
    public Map<String, String> genTestExt(Map<String, Object> dataMap, Map<String, String> testExtMap) {
        // The given map is changed in place and returned as well. A missing targetPort is stored
        // as the text "null".
        testExtMap.put("targetUdpPort", String.valueOf(dataMap.get("targetPort")));
        return testExtMap;
    }

    @Override
    public void validateParams(ImportData ele, UIErrors uiErrors, Locale locale) {
        // L3VPN not need handle ex params
        LOGGER.warn("L3VPN not need handle ex params.");
    }

    @Override
    public boolean validateServiceInfos(ImportData importData, Map<String, Map<String, Object>> serviceInfo,
        TestVo testVo, UIErrors uiErrors, Locale locale) {

        int rowNum = importData.getRowNum();
        Map<String, Object> datas = importData.getDataMap();
        // The source entry is found through getKeyValue on the row's data. If it is missing, the
        // row gets the source-device error from the else branch.
        Map<String, Object> sourceData = serviceInfo.get(this.getKeyValue(datas));
        if (null != sourceData) {
            // The entry lives in the shared serviceInfo map and keeps this value for later rows.
            // Each row overwrites it before genSourceInfo reads it.
            sourceData.put("ipAddressType", datas.get("ipAddressType"));
            // genSourceInfo
            this.genSourceInfo(testVo,sourceData);
            // get target device
            Map<String, Object> targetData = serviceInfo.get(getSpecialKeyValue(TARGET_KEY_ATTR, datas));
            // A missing target is reported as an error of the row.
            if (null == targetData) {
                LOGGER.error("targetData is null!");
                // genSourceInfo has already filled the source side of testVo before this error is
                // recorded.
                TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("template.target.dev.error",
                        "template.target.dev.error", "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
                return uiErrors.isHaveError();
            }
            targetData.put("ipAddressType", datas.get("ipAddressType"));
            // genTargetInfo reads both keys, so they must be set before the call below.
            targetData.put("targetPort", datas.get("targetPort"));
            // genTargetInfo
            this.genTargetInfo(testVo,targetData);

            // 查询源侧和目的侧的IP类型是否一致
            if ("1".equals(String.valueOf(datas.get("ipAddressType")))) {
                if (!InetAddressUtils.isIPv4Address(String.valueOf(sourceData.get(IPV4_ADDR)))
                    || !InetAddressUtils.isIPv4Address(String.valueOf(targetData.get(IPV4_ADDR)))) {
                    TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(
                        "com.syberel.app.network.ipTypeIsWrong",
                        "com.syberel.app.network.ipTypeIsWrong.error",
                        "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
                    return uiErrors.isHaveError();
                }
            } else {
                if (!InetAddressUtils.isIPv6Address(String.valueOf(sourceData.get(IPV6_ADDR)))
                    || !InetAddressUtils.isIPv6Address(String.valueOf(targetData.get(IPV6_ADDR)))) {
                    TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(
                        "com.syberel.app.network.ipTypeIsWrong",
                        "com.syberel.app.network.ipTypeIsWrong.error",
                        "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
                    return uiErrors.isHaveError();
                }

            }

            // The nickname is checked only when the row supplies one; an absent nickname leaves it
            // null on testVo.
            if (null != datas.get("nickName") && !this.validateNickName(String.valueOf(datas.get("nickName")))) {
                TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("com.syberel.app.network.nickName",
                    "com.syberel.app.network.nickname.error",
                    "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
                return uiErrors.isHaveError();
            }
            testVo.setNickName(null == datas.get("nickName") ? null : String.valueOf(datas.get("nickName")));
            // The shared checks in validate run only after every row-specific check above has
            // passed.
            this.validate(importData,serviceInfo,testVo,uiErrors,locale);
            return uiErrors.isHaveError();
        } else {
            // Rows whose source interface cannot be found stop here, and testVo is left unchanged.
            TemplateImportAndExportUtils
                .fillUIErrors(new UIErrorParams("com.syberel.app.network.srcDeviceName",
                        "com.syberel.app.network.getsrcdevicefail",
                        "com.syberel.app.network.TestCase",
                        locale, rowNum),
                    uiErrors);
            return uiErrors.isHaveError();
        }
    }

}
