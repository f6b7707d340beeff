/*
 * Looks up NE target devices and turns each imported template row into the single target of a
 * test. Candidate devices come either page by page from an inventory query, or, for a set of
 * imported rows, from IPInterface queries filtered by the rows' targetDevName values and run in
 * parallel batches of 255. validate finds the row's device by the key built from targetDevName and
 * targetIFShowName, checks the port and address type, writes them into that device map, and then
 * calls genTargetInfo. Because the looked-up map itself is changed, it keeps the port and type of
 * the last row that matched it.
 */
package com.syberel.app.network.template.targetdev.process;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.anly.inv.cbb.InvModelSource;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.app.network.template.targetdev.process.QueryV2Util;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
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

/**
 * NE模板的目的设备对象处理实现类
 *
 */

public class TargetNEProcess extends TargetDevProcess {
    private static final Logger LOGGER = LoggerFactory.getLogger(TargetNEProcess.class);

    /**
     * Row attributes that make up the lookup key of a target device; getKeyAttr hands out a copy,
     * so callers can't change this shared array.
     */
    private static final String[] KEY_ATTR = {"targetDevName", "targetIFShowName"};

    /**
     * Device columns used when exporting; handed out as a copy.
     */
    private static final String[] EXPORT_ATTRIBUTES = {"devName", "showName", "ipAddress", "ipv6Address"};

    /**
     * Page size for paged inventory queries, returned by getRecNumPerPage.
     */
    private static final int RECNUMPERPAGE = 3000;

    /**
     * Compared with the text form of the address type, so only a type that parses to 1 selects the
     * IPv4 address; any other value, including a missing one ("null"), selects ipv6Address.
     */
    private static final String IPV4 = "1";

    /**
     * Key spelled as it stands; the same name is read from the row data and written into the
     * device map.
     */
    private static final String TARGT_IP_ADDRESS_TYPE = "targtIpAddressType";


    /**
     * 每页查询记录数
     *
     * @return 每页查询记录数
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
        return KEY_ATTR.clone();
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
    public String queryDeviceFromInv(int pageNumber, int sizePerPage) throws ServiceException {
        Map<String, Object> filterMap = new HashMap<>(16);
        // The filter map is empty, so the query name alone selects the records; the page number
        // and size are passed through unchanged.
        return InventoryTemplateUtils.queryInventories("queryTwampDstATN", filterMap,
                pageNumber, sizePerPage, "devID");
    }

    /**
     * 查询所有设备信息
     *
     * @param importDatas importDatas
     * @return 查询到的所有的
     * @throws ServiceException io exception
     */
    @Override
    protected List<Map<String, Object>> queryDeviceFromInv(List<ImportData> importDatas) throws ServiceException {
        LOGGER.warn("begin to queryDeviceFromInv ,importDatas size {}", importDatas.size());
        // 分批并行查询，结果列表需线程安全
        List<Map<String, Object>> invsFromDb = Collections.synchronizedList(new ArrayList<>(importDatas.size()));
        // Splits the rows into sublists of at most 255, one query each; for example 600 rows give
        // batches of 255, 255 and 90.
        List<List<ImportData>> subImpoetDataLists = ListUtils.partition(importDatas, 255);
        // Batches run on the common parallel stream pool, so several threads call addAll at once
        // through the synchronized list, and the order of results across batches is not kept.
        subImpoetDataLists.parallelStream().forEach(subImpoetDatas -> {
            // A missing targetDevName becomes the text "null" through Objects.toString; duplicate
            // names in a batch fold into one set entry.
            Set<String> allDevNames = subImpoetDatas.stream().flatMap(importData -> Stream.of(Objects.toString(importData.getDataMap().get("targetDevName")))).collect(Collectors.toSet());
            Map<String, List<String>> param = new HashMap<>(1);
            // An empty name set would be replaced by a one-element list holding "null", so the
            // query always receives a non-empty devName list.
            param.put("devName", !CollectionUtil.isEmpty(allDevNames) ? new ArrayList<>(allDevNames) : new ArrayList<>(Collections.singletonList("null")));
            // The attribute names to fetch come from the fixed comma-separated list in getAttrs.
            String[] strings = getAttrs().split(",");
            Set<String> hashSet = new HashSet<>();
            hashSet.addAll(Arrays.asList(strings));
            // Fetches the IPInterface records whose devName is in the batch, asking only for the
            // listed attributes, from the ANLY model source.
            Collection<Map<String, Object>> ipInterface = QueryV2Util.query("IPInterface", hashSet, param, InvModelSource.ANLY);
            LOGGER.warn("ipInterface.size()：{}", ipInterface.size());
            invsFromDb.addAll(ipInterface);
        });
        LOGGER.warn("queryDeviceFromInv size {}", invsFromDb.size());
        // The returned list merges all batches; its order depends on which batch finished first.
        return invsFromDb;
    }

    /**
     * Attributes fetched per interface; genTargetInfo later reads ipAddress, ipv6Address, vrf,
     * devID and devName from them, so removing one here leaves that target field as "null".
     */
    private String getAttrs() {
        return "showName,uuid,ipAddress,ipv6Address,vrf,ifIndex,osVersion,productType,productVersion," +
                "devID,devIP,devName";
    }

    /**
     * 对导入的数据进行业务验证
     *
     * @param importData    待验证数据
     * @param targetDevList 已填充的目的设备
     * @param testVo        待填充内容
     * @param uiErrors      验证错误
     * @param locale        本地化参数
     * @return true存在错误 false不存在错误
     */
    @Override
    public boolean validate(ImportData importData, Map<String, Map<String, Object>> targetDevList, TestVo testVo,
                            UIErrors uiErrors, Locale locale) {
        // An absent or empty device map is treated as a failure of the whole import, not as an
        // error on this row.
        if (null == targetDevList || targetDevList.isEmpty()) {
            throw new SqmException("targetDevList is empty.");
        }
        Map<String, Object> dataMap = importData.getDataMap();
        // Looks up the device under the key that getKeyValue builds from this row's data.
        Map<String, Object> targetDev = targetDevList.get(getKeyValue(dataMap));

        if (targetDev != null) {
            // A missing or non-numeric targetPort is reported as a port error of the row, and the
            // target is then left out of the test.
            int targetPort;
            try {
                // Any integer passes here, including zero or a negative number; a missing port
                // reaches parseInt as the text "null" and so ends in the catch.
                targetPort = Integer.parseInt(String.valueOf(dataMap.get("targetPort")));
            } catch (NumberFormatException e) {
                TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(
                        "com.syberel.app.network.twampServerPort", "com.syberel.app.network.ipPortErrorTip",
                        TEMPLATE_ITEM_MSG_KEY, locale, importData.getRowNum()), uiErrors);
                // Returns before genTargetInfo and super.validate, so the base checks don't run
                // for this row.
                return uiErrors.isHaveError();
            }
            // The address type is copied only when the row has one. Without it genTargetInfo falls
            // back to ipv6Address. A non-numeric type is reported as a wrong IP type of the row.
            if (dataMap.get(TARGT_IP_ADDRESS_TYPE) != null) {
                int targtIpAddressType;
                try {
                    // Example: "1" and "01" both parse to 1, which genTargetInfo later treats as
                    // IPv4.
                    targtIpAddressType = Integer.parseInt(String.valueOf(dataMap.get(TARGT_IP_ADDRESS_TYPE)));
                } catch (NumberFormatException e) {
                    TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(
                            "com.syberel.app.network.ipTypeIsWrong", "com.syberel.app.network.ipTypeIsWrong.error",
                            TEMPLATE_ITEM_MSG_KEY, locale, importData.getRowNum()), uiErrors);
                    return uiErrors.isHaveError();
                }
                // Stored as an Integer; genTargetInfo turns it back into text, so 1 becomes "1"
                // and matches IPV4.
                targetDev.put(TARGT_IP_ADDRESS_TYPE, targtIpAddressType);
            } else {
                // Removing the key keeps a type written for an earlier row that matched the same
                // device map from carrying over to this one.
                targetDev.remove(TARGT_IP_ADDRESS_TYPE);
            }
            // Stored on the device map so that genTargetInfo can read it as reflectorPort.
            targetDev.put("reflectorPort", targetPort);
            // genTargetInfo runs next whatever this check finds; any problem shows only through
            // the uiErrors passed in.
            validateIpAddress(targetDev, uiErrors, locale,
                    importData.getRowNum());
//            fill result
            genTargetInfo(testVo, targetDev);
        } else {
//            target dev not found
            int rowNum = importData.getRowNum();
            // The row has no matching device, so testVo gets no target.
            TemplateImportAndExportUtils.fillUIErrors(
                    new UIErrorParams("template.target.dev.error", "template.target.dev.error",
                            "com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
        }
        // Runs for missing devices and for found ones with a numeric port and type, so base checks
        // still report on unmatched rows.
        super.validate(importData, targetDevList, testVo, uiErrors, locale);

        // The result is the error state of uiErrors after all checks of this row.
        return uiErrors.isHaveError();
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
        // String.valueOf turns a missing type into "null", which takes the ipv6Address branch.
        String dstIpType = String.valueOf(devMap.get(TARGT_IP_ADDRESS_TYPE));
        if (dstIpType.equals(IPV4)) {
            // A missing address becomes the text "null", not an empty value.
            targetMap.put("targetAddress", String.valueOf(devMap.get("ipAddress")));
        } else {
            targetMap.put("targetAddress", String.valueOf(devMap.get("ipv6Address")));
        }
        targetMap.put("targetDeviceId", String.valueOf(devMap.get("devID")));
        targetMap.put("targetDeviceType", EnumTargetDeviceType.NE.name());
        targetMap.put("targetName", String.valueOf(devMap.get("devName")));
        targetMap.put("reflectorPort", String.valueOf(devMap.get("reflectorPort")));
        // targetVpn is left out entirely when vrf is absent.
        if (null != devMap.get("vrf")) {
            targetMap.put("targetVpn", String.valueOf(devMap.get("vrf")));
        }
        targetList.add(targetMap);
        // Replaces the test's target list with this single entry.
        testVo.setTargetAdds(targetList);
    }


    @Override
    protected String[] getExportAttributes() {
        return EXPORT_ATTRIBUTES.clone();
    }
}
