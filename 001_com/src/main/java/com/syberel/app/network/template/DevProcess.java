/*
 * Matches rows of an imported test-case sheet to device records from inventory and returns the
 * matched records keyed by a string built from each row's key attributes. queryDevice(List)
 * chooses the source. SourceNEProcess and TargetNEProcess instances run one filtered query through
 * queryDeviceFromInv(List); all others are paged through queryDevice(int, int). Each batch of
 * records goes through fillter, which tries an IP match first and an attribute match second.
 * Subclasses supply the key attributes, page size and inventory queries.
 */
package com.syberel.app.network.template;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.platform.proxy.dao.binding.PerfInventoryResponse;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.syberel.app.network.template.sourcedev.process.SourceNEProcess;
import com.syberel.app.network.template.targetdev.process.TargetNEProcess;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ip check process.
 **/
public abstract class DevProcess {

    private static final Logger LOGGER = LoggerFactory.getLogger(DevProcess.class);

    public static final String IPV4 = "1";

    /**
     *  General.
     *  <p>1. Can be empty</p>
     *  2. Only contains Chinese, digit, upper case, lower case, hyphen(-),slash(/)
     *  3. 0-255
     */
    private static final String NICK_NAME_REGEX = "^[\u4e00-\u9fa5a-zA-Z0-9-\\/\\.\\_\\-\\[\\]\\#\\《\\》\\λ\\+\\s]{0,255}$";

    /**
     * Because the pattern has ^ and $ anchors, find acts as a whole-string match. The empty string
     * passes, 256 or more characters fail, and a null nickName throws.
     */
    public boolean validateNickName(String nickName) {
        Pattern pattern = Pattern.compile(NICK_NAME_REGEX);
        return pattern.matcher(nickName).find();
    }

    public abstract int getRecNumPerPage();

    /**
     * Every device is tried against every row, so n devices and m rows make n×m checks. When
     * several devices map to one key, the device checked last replaces earlier ones in
     * targetDevMap.
     */
    protected void fillter(
            List<ImportData> testCaseList, Map<String, Map<String, Object>> targetDevMap, List<Map<String, Object>> invs) {
        for (Map<String, Object> devMap : invs) {
            for (ImportData importData : testCaseList) {
                boolean isFilled = matchSrcDataByKeyValue(targetDevMap, devMap, importData);

                if (!isFilled) {
                    matchByKeyValue(targetDevMap, devMap, importData);
                }
            }
        }
    }

    protected boolean matchSrcDataByKeyValue(
            Map<String, Map<String, Object>> targetDevMap, Map<String, Object> devMap, ImportData importData) {
        Map<String, Object> dataMap = importData.getDataMap();

        Object ipAddr = devMap.get("ipAddr");
        Object v = dataMap.get("targetIpAddr");

        // The device's ipAddr must be non-null and equal to the row's targetIpAddr under
        // Objects.equals, so values of different types never match. The key is still built from
        // getKeyAttr.
        if (!Objects.isNull(ipAddr) && Objects.equals(v, ipAddr)) {
            targetDevMap.put(getKeyValue(dataMap), devMap);
            return true;
        }
        return false;
    }

    protected void matchByKeyValue(
            Map<String, Map<String, Object>> targetDevMap, Map<String, Object> devMap, ImportData importData) {
        Map<String, Object> dataMap = importData.getDataMap();

        boolean match = true;
        for (String key : getKeyAttr()) {
            Object v = dataMap.get(key);
            // containsValue searches every value of the device map, not one named field. A null
            // row value matches only a device holding a null value, and an empty key list matches
            // every device.
            if (!devMap.containsValue(v)) {
                match = false;
                break;
            }
        }

        if (match) {
            targetDevMap.put(getKeyValue(dataMap), devMap);
        }
    }

    protected void matchBySpecialKeyValue(
            String[] keyAttr, Map<String, Map<String, Object>> targetDevMap, Map<String, Object> devMap,
            ImportData importData) {
        Map<String, Object> dataMap = importData.getDataMap();

        boolean match = true;
        for (String key : getSpecialKeyAttr(keyAttr)) {
            Object v = dataMap.get(key);
            if (!devMap.containsValue(v)) {
                match = false;
                break;
            }
        }

        if (match) {
            targetDevMap.put(getSpecialKeyValue(keyAttr, dataMap), devMap);
        }
    }

    protected abstract String[] getKeyAttr();

    /**
     * Returns a copy, so later changes to the result do not reach the caller's array. Subclasses
     * may override this to change the attribute list.
     */
    protected String[] getSpecialKeyAttr(String[] keyAttr) {
        return keyAttr.clone();
    }

    protected String getKeyValue(Map<String, Object> dataMap) {
        StringBuilder strb = new StringBuilder();

        for (String key : getKeyAttr()) {
            Object v = dataMap.get(key);
            // Each value is followed by '_', and null becomes empty: the values "A" and null give
            // the key "A__".
            strb.append((null == v) ? "" : String.valueOf(v)).append('_');
        }

        return strb.toString();
    }

    protected String getSpecialKeyValue(String[] keyAttr, Map<String, Object> dataMap) {
        StringBuilder strb = new StringBuilder();

        for (String key : getSpecialKeyAttr(keyAttr)) {
            Object v = dataMap.get(key);
            strb.append((null == v) ? "" : String.valueOf(v)).append('_');
        }

        return strb.toString();
    }

    public Map<String, Map<String, Object>> queryDevice(List<ImportData> testCaseList) {
        Map<String, Map<String, Object>> targetDevMap = new HashMap<>();

        // The check uses the runtime type, so subclasses of either class also take the filtered
        // path.
        if (((this instanceof SourceNEProcess) || (this instanceof TargetNEProcess))) {
            processImportCaseByFilterInv(testCaseList, targetDevMap);
        } else {
            processImportCaseByFullInv(testCaseList, targetDevMap);
        }
        return targetDevMap;
    }

    /**
     * An empty or null response, a non-zero error code or a logged ServiceException all yield an
     * empty list. Each record becomes its own mutable HashMap copy.
     */
    protected List<Map<String, Object>> queryDevice(int pageNumber, int sizePerPage) {
        List<Map<String, Object>> list = new ArrayList<>(sizePerPage);
        try {
            String respJson = queryDeviceFromInv(pageNumber, sizePerPage);
            if (StringUtils.isEmpty(respJson)) {
                return list;
            }

            PerfInventoryResponse invResp = JsonUtil.fromJson(respJson, PerfInventoryResponse.class);
            if (invResp.getErrorCode() != 0) {
                return list;
            }

            Map<String, Map<String, String>> data = invResp.getData();
            for (Map.Entry<String, Map<String, String>> map : data.entrySet()) {
                list.add(new HashMap(map.getValue()));
            }
        } catch (ServiceException e) {
            LOGGER.error("query queryTargetDevice error", e);
        }
        return list;
    }

    protected void processImportCaseByFilterInv(
            List<ImportData> testCaseList, Map<String, Map<String, Object>> targetDevMap) {
        try {
            List<Map<String, Object>> invs = queryDeviceFromInv(testCaseList);
            fillter(testCaseList, targetDevMap, invs);
        } catch (ServiceException e) {
            LOGGER.error("query queryTargetDevice error", e);
        }
    }

    private void processImportCaseByFullInv(
            List<ImportData> testCaseList, Map<String, Map<String, Object>> targetDevMap) {
        // Starts at page 1 and stops after the first page holding fewer than getRecNumPerPage
        // records: with 100 per page and 237 records it reads pages 1, 2 and 3. A full last page
        // costs one more, empty, request, and a failed query also ends the loop.
        int pageNumber = 1;
        while (true) {
            List<Map<String, Object>> invs = queryDevice(pageNumber, getRecNumPerPage());
            fillter(testCaseList, targetDevMap, invs);
            if (invs.size() < getRecNumPerPage()) {
                break;
            }
            pageNumber++;
        }
    }

    /**
     * The default returns null, which queryDevice treats as an empty page, so subclasses on the
     * paged path override it.
     */
    protected String queryDeviceFromInv(int pageNumber, int sizePerPage) throws ServiceException {
        LOGGER.info("queryDeviceFromInv");
        return  null;
    }

    /**
     * The default returns an empty list, so without an override nothing matches and the result map
     * stays empty.
     */
    protected List<Map<String, Object>> queryDeviceFromInv(List<ImportData> testCaseList) throws ServiceException {
        LOGGER.info("queryDeviceFromInv");
        return Lists.newArrayList();
    }

    /**
     * validate Ip Address.
     *
     * @param devMap device info
     * @param uiErrors errors in ui
     * @param locale The locale
     * @param intType int
     */
    protected abstract void validateIpAddress(
            Map<String, Object> devMap, UIErrors uiErrors, Locale locale,int intType);
}
