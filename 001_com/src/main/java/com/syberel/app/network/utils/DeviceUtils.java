/*
 * Fetches device, probe and NodeB lists from other REST services and narrows product-model filters
 * for TWAMP queries. Each public getter takes an optional Page and passes it through
 * createPageIfNull, which supplies a default query when none is given. The getter then adds its
 * own service filters to the page's query map and hands the page to getDeviceFromOtherService,
 * which sends a GET request. The two static maps share the same four mapper-name keys and are
 * filled once in the static block. constructFilterProductTypes reads both maps to swap a typed
 * fuzzy filter for a list of matching models.
 */
package com.syberel.app.network.utils;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.Page;
import com.syberel.cbb.common.api.RestSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * get devices from other services
 *
 */
public final class DeviceUtils {
    private static final int MAX_NUM_PER_PAGE = 100000;
    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceUtils.class);
    /**
     * Maps a mapper name to the qryParaMap field that holds its model filter, which is either
     * "productType" or "productName".
     */
    private static final Map<String, String> MAPPER_TYPE_MAP = new HashMap<>(4);
    /**
     * Maps the same mapper names to the list of models that mapper supports;
     * constructFilterProductTypes looks up both maps by the one key.
     */
    private static final Map<String, List<String>> PRODUCT_TYPES = new HashMap<>(4);

    static {
        MAPPER_TYPE_MAP.put("queryTwampDstPTN99", "productType");
        MAPPER_TYPE_MAP.put("queryTwampDstL2VPN", "productName");
        MAPPER_TYPE_MAP.put("queryTwampDstL3PTN_TMPLS", "productName");
        MAPPER_TYPE_MAP.put("queryTwampSrcPTN", "productType");
        // 选择TWAMP作为拨测的收端为支持TWAMP的设备
        PRODUCT_TYPES.put("queryTwampDstPTN99",
            Arrays.asList("OptiX PTN 905", "OptiX PTN 910E-F", "OptiX PTN 970", "OptiX PTN 990", "OptiX PTN 905C",
                "OptiX PTN 905A", "OptiX PTN 905B", "OptiX PTN 905G", "OptiX PTN 905E", "OptiX PTN 980",
                "OptiX PTN 960(160G)", "OptiX PTN 990E", "OptiX PTN 916-F", "OptiX PTN 970C"));
        // 选择TWAMP作为拨测的收端为L2VPN的设备
        PRODUCT_TYPES.put("queryTwampDstL2VPN",
            Arrays.asList("OptiX PTN 912", "OptiX PTN 910", "OptiX PTN 950", "OptiX PTN 3900-8", "OptiX PTN 910-F",
                "OptiX PTN 960", "OptiX PTN 1900", "OptiX PTN 3900"));
        // 选择TWAMP作为拨测的收端为L3和隧道的设备
        PRODUCT_TYPES.put("queryTwampDstL3PTN_TMPLS", Arrays.asList("OptiX PTN 1900", "OptiX PTN 3900",
            "OptiX PTN 912", "OptiX PTN 910"));
        // 选择TWAMP作为拨测的送端的设备
        PRODUCT_TYPES.put("queryTwampSrcPTN",
            Arrays.asList("OptiX PTN 7900-32", "OptiX PTN 7900-24", "OptiX PTN 7900-12", "PTN 6900-8", "PTN6900-8",
                "PTN6900-16", "PTN 6900-16", "OptiX PTN 970", "OptiX PTN 990", "OptiX PTN 7900E-32",
                "OptiX PTN 7900E-24", "OptiX PTN 980", "OptiX PTN 7900E-12", "PTN 6900-2-M8C", "PTN69 M2K",
                "PTN69M2K-B", "PTN69-M8A", "PTN69 M16A", "PTN6900-8A", "PTN6900-16A", "PTN 6900-2-M14",
                "PTN6900-M8A", "PTN6900-M16A", "PTN6900-M2K", "PTN6900-M2K-B", "OptiX PTN 990E", "OptiX PTN 970C"));
    }

    private DeviceUtils() {
    }

    /**
     * getmappertype
     *
     * @return map
     */
    public static Map<String, String> getMapperTypeMap() {
        // Returns the shared map itself, so any change a caller makes is also seen by
        // constructFilterProductTypes.
        return MAPPER_TYPE_MAP;
    }

    /**
     * A non-null page is returned as it is, so the getters below add their filters into the
     * caller's own query map and overwrite any values already held under those keys.
     */
    private static Page createPageIfNull(Page page) {
        if (page != null) {
            return page;
        }
        Page tmp = new Page();
        // The default page asks for up to 100000 rows from page 1 in one request, sorted ascending
        // by devName and then uuid, with every fuzzy-search field blank.
        tmp.setRecNumPerPage(MAX_NUM_PER_PAGE);
        tmp.setCurPageIndex(1);
        tmp.setSort("devName");
        tmp.setSort2("uuid");
        tmp.setOrder("asc");
        tmp.getQryParaMap().put("devName", "");
        tmp.getQryParaMap().put("showName", "");
        tmp.getQryParaMap().put("ipAddress", "");
        tmp.getQryParaMap().put("l3VpnServiceName", "");
        tmp.getQryParaMap().put("pwe3ServiceName", "");
        tmp.getQryParaMap().put("ethernetPortName", "");
        tmp.getQryParaMap().put("targetName", "");
        tmp.getQryParaMap().put("devname", "");
        return tmp;
    }

    /**
     * 获取送端数据
     *
     * @param page page
     * @return page
     */
    public static Page getSrcProbe(Page page) {
        Page temp = createPageIfNull(page);
        // Only probes of class NEU200 are requested; this replaces any probeClass value the caller
        // had set.
        temp.getQryParaMap().put("probeClass", "NEU200");
        return getDeviceFromOtherService(temp, "/rest/svc/sqm_probemgr/v1/probemgr/onlineProbeAndifs");
    }

    /**
     * 获取NQA收端数据
     *
     * @param page page
     * @return page
     */
    public static Page getDstNQAService(Page page) {
        Page temp = createPageIfNull(page);
        // Restricts results to TWAMP servers that are both actively listening and operating
        // normally.
        temp.getQryParaMap().put("svrType", "TWAMP");
        temp.getQryParaMap().put("listenStatus", "ACTIVE");
        temp.getQryParaMap().put("operateStatus", "NORMAL");
        return getDeviceFromOtherService(temp, "/rest/svc/sqm_probemgr/v1/probeattachmgr/NqaServers");
    }

    /**
     * 获取支持Nodeb的数据
     *
     * @param page page
     * @return page
     */
    public static Page getDstNodeb(Page page) {
        return getDeviceFromOtherService(createPageIfNull(page), "/rest/svc/sqm_ipran/v1/nodebmgr/nodebs");
    }

    private static Page getDeviceFromOtherService(Page page, String url) {
        Map<String, Object> param = new HashMap<>();
        param.put("page", page);
        try {
            return RestSender.get(url, param, Page.class);
        } catch (ServiceException e) {
            LOGGER.error("get atom ini error", e);
            // A ServiceException is logged and turned into an empty Page, so callers get an empty
            // result instead of an exception.
            return new Page();
        }
    }

    /**
     * 根据页面模糊查询字段过滤后台功能使用的产品型号
     *
     * @param mapperStr 查询mapper方法名称
     * @param qryParaMap 请求过滤参数
     * @return 是否获取到有效值
     */
    public static boolean constructFilterProductTypes(String mapperStr, Map<String, Object> qryParaMap) {
        // mapperStr is expected to be one of the four keys set in the static block.
        String fieldName = MAPPER_TYPE_MAP.get(mapperStr);
        // A missing value counts as an empty filter; any other value is turned into text with
        // String.valueOf.
        String filterFieldVal = null == qryParaMap.get(fieldName) ? ""
            : String.valueOf(qryParaMap.get(fieldName));
        if (StringUtils.isEmpty(filterFieldVal)) {
            // 如果没有输入模糊查询项，直接返回
            qryParaMap.put(fieldName, PRODUCT_TYPES.get(mapperStr));
            return true;
        }
        // 有输入模糊查询字段，筛选出符合查询出的productType
        List<String> productTypeLst = PRODUCT_TYPES.get(mapperStr);
        List<String> tmpProductTypes = new ArrayList<>(productTypeLst.size());
        for (String tmpProductType : productTypeLst) {
            // The match is a case-sensitive substring test. For example, "970" with
            // queryTwampDstPTN99 keeps "OptiX PTN 970" and "OptiX PTN 970C".
            if (tmpProductType.contains(filterFieldVal)) {
                tmpProductTypes.add(tmpProductType);
            }
        }
        // On no match, qryParaMap keeps the typed string unchanged and false tells the caller
        // there are no supported models.
        if (CollectionUtils.isEmpty(tmpProductTypes)) {
            // 无匹配的列，直接返回
            return false;
        }
        // 有匹配的支持设备，设置过滤设备型号
        qryParaMap.put(fieldName, tmpProductTypes);
        // On this path the typed fuzzy text in qryParaMap has been replaced by the list of
        // matching model names.
        return true;
    }
}
