/*
 * Loads every NodeB, RNC and RNC interface record from the IP RAN service over REST and turns each
 * list into a lookup map. Each query*Dev method first calls its queryAll*FromDB helper. The helper
 * asks for page 1 with MAX_PAGE_NUM records per page, logs and swallows ServiceException, and
 * returns either the reply or its own request Page. The mapper returns an empty map when the page
 * or its list is null or empty. Otherwise it converts each record and keys it: NodeB by IP
 * address, RNC by name, interface by the IP inside its address.
 */
package com.syberel.app.ipran.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.ipran.NodeB;
import com.huawei.sqm.ipran.Rnc;
import com.huawei.sqm.ipran.RncInterface;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class QueryWirelessEquipmentUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(QueryWirelessEquipmentUtil.class);

    /**
     * Records per page; only page 1 is requested, so each map covers no more records than the
     * service returns on that page.
     */
    private static final int MAX_PAGE_NUM = 999999;

    private QueryWirelessEquipmentUtil() {
    }

    /**
     * nodeB映射设备信息
     *
     * @return Map<String, NodeB>
     */
    public static Map<String, NodeB> queryNodeBDev() {
        Page page = queryAllNodeBFromDB();
        // A null reply ends here with an empty map, which callers cannot tell apart from having no
        // NodeBs.
        if (page == null) {
            LOGGER.error("the page of queryAllNodeB is null when queryNodeBDev.");
            return new HashMap<String, NodeB>();
        }
        List<?> nodeBList = page.getCurPageViewList();
        if (null == nodeBList || nodeBList.isEmpty()) {
            LOGGER.error("the result of queryAllNodeB is null when queryNodeBDev.");
            return new HashMap<String, NodeB>();
        }
        Map<String, NodeB> nodebMap = new HashMap<String, NodeB>();
        NodeB nodeB = null;
        // Each record arrives as a field map. String.valueOf turns missing text fields into the
        // string "null", while a missing or non-numeric id or twampServerPort throws
        // NumberFormatException out of this method.
        for (Object nodeBObj : nodeBList) {
            @SuppressWarnings("unchecked")
            Map<String, Object> nodeBFieldsMaps = (Map<String, Object>) SQMCastUtils.castObject(nodeBObj);
            nodeB = new NodeB();
            nodeB.setId(Long.parseLong(String.valueOf(nodeBFieldsMaps.get("id"))));
            nodeB.setName(String.valueOf(nodeBFieldsMaps.get("name")));
            nodeB.setIpAddr(String.valueOf(nodeBFieldsMaps.get("ipAddr")));
            // Any value other than "true", ignoring case, sets negotiate to false, including a
            // missing field.
            nodeB.setNegotiate(Boolean.parseBoolean(String.valueOf(nodeBFieldsMaps.get("negotiate"))));
            nodeB.setTwampServerPort(Integer.parseInt(String.valueOf(nodeBFieldsMaps.get("twampServerPort"))));
            nodeB.setControIpAddr(String.valueOf(nodeBFieldsMaps.get("controIpAddr")));
            nodeB.setCsgIp(String.valueOf(nodeBFieldsMaps.get("csgIp")));
            nodeB.setCsgIfName(String.valueOf(nodeBFieldsMaps.get("csgIfName")));
            nodeB.setRsg1Ip(String.valueOf(nodeBFieldsMaps.get("rsg1Ip")));
            nodeB.setRsg1IfName(String.valueOf(nodeBFieldsMaps.get("rsg1IfName")));
            nodeB.setRsg2Ip(String.valueOf(nodeBFieldsMaps.get("rsg2Ip")));
            nodeB.setRsg2IfName(String.valueOf(nodeBFieldsMaps.get("rsg2IfName")));
            // 标识nodeB是南向同步
            if (nodeBFieldsMaps.get("selfLearnFlag") != null) {
                // Set only when present, so a NodeB without the field keeps an unset flag, which
                // validateNodeBImportVo treats as not 1.
                nodeB.setSelfLearnFlag(Integer.parseInt(String.valueOf(nodeBFieldsMaps.get("selfLearnFlag"))));
            }
            // Records sharing an IP overwrite each other; the last one in the list wins.
            nodebMap.put(nodeB.getIpAddr(), nodeB);
        }
        LOGGER.info("queryNodeBDev successfully.");
        return nodebMap;
    }

    /**
     * 获取指定数据库中所有nodeB
     * 
     * @return Page
     */
    public static Page queryAllNodeBFromDB() {
        boolean isSuccess = true;
        Page page = new Page();
        page.setRecNumPerPage(MAX_PAGE_NUM);
        page.setCurPageIndex(1);
        try {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("page", page);
            Class<Page> clazz = Page.class; // 返回结果需要用到的class
            page = RestSender.get("/rest/svc/sqm_ipran/v1/nodebmgr/nodebs", param, Integer.MAX_VALUE, clazz,
                    30000);
        } catch (ServiceException e) {
            // page is replaced only on success, so after a ServiceException the request Page built
            // above is returned and its list is what the caller then checks.
            isSuccess = false;
            LOGGER.error("queryAllNodeBFromDB ServiceException.", e);
        }
        // Logs the success flag; a null reply without an exception still logs true.
        LOGGER.info("queryAllNodeBFromDB {}", isSuccess);
        return page;
    }

    /**
     * rnc映射设备信息
     *
     * @return Map<String, Rnc>
     */
    public static Map<String, Rnc> queryRncDev() {
        Page page = queryAllRncFromDB();
        if (page == null) {
            LOGGER.error("the page of queryAllRncFromDB is null when queryRncDev.");
            return new HashMap<String, Rnc>();
        }
        List<?> rncList = page.getCurPageViewList();
        if (null == rncList || rncList.isEmpty()) {
            LOGGER.error("the result of queryAllRncFromDB is null when queryRncDev.");
            return new HashMap<String, Rnc>();
        }
        Map<String, Rnc> rncMap = new HashMap<String, Rnc>();
        for (Object rncVO : rncList) {
            // Raw cast: the record's fields are read as a map from field name to value.
            Map<String, Object> rncVoMap = (Map) SQMCastUtils.castObject(rncVO);
            Rnc rnc = new Rnc();
            rnc.setId(Long.parseLong(String.valueOf(rncVoMap.get("id"))));
            rnc.setName(String.valueOf(rncVoMap.get("name")));
            rnc.setType(String.valueOf(rncVoMap.get("type")));
            // Keyed by the name as text, so two RNCs with one name keep only the last, and a
            // missing name becomes the key "null".
            rncMap.put(String.valueOf(rncVoMap.get("name")), rnc);
        }
        LOGGER.info("queryRncDev successfully.");
        return rncMap;
    }

    /**
     * 获取指定数据库中所有rnc
     * 
     * @return Page
     */
    public static Page queryAllRncFromDB() {
        boolean isSuccess = true;
        Page page = new Page();
        page.setRecNumPerPage(MAX_PAGE_NUM);
        page.setCurPageIndex(1);
        try {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("page", page);
            Class<Page> clazz = Page.class; // 返回结果需要用到的class
            page = RestSender.get("/rest/svc/sqm_ipran/v1/rncmgr/rncs", param, clazz);
        } catch (ServiceException e) {
            isSuccess = false;
            LOGGER.error("queryAllRncFromDB ServiceException.", e);
        }
        LOGGER.info("queryAllRncFromDB {}", isSuccess);
        return page;
    }

    /**
     * rncInterface映射设备信息
     *
     * @return Map<String, RncInterface>
     */
    public static Map<String, RncInterface> queryRncInterfaceDev() {
        Page page = queryAllInterfaceFromDB();
        if (page == null) {
            LOGGER.error("the page of queryAllInterfaceFromDB is null when queryRncInterfaceDev.");
            return new HashMap<String, RncInterface>();
        }
        List<?> objList = page.getCurPageViewList();
        if (null == objList || objList.isEmpty()) {
            LOGGER.error("the result of queryAllInterfaceFromDB is null when queryRncInterfaceDev.");
            return new HashMap<String, RncInterface>();
        }
        Map<String, RncInterface> infMap = new HashMap<String, RncInterface>();
        for (Object object : objList) {
            // A JSON round trip turns the generic record into an RncInterface, so the record's
            // field names must match that class.
            String json = JsonUtil.toJson(object);
            RncInterface rncInterface = JsonUtil.fromJson(json, RncInterface.class);
            // Keyed by the IP string inside ipAddr; the last interface with a given IP wins.
            infMap.put(rncInterface.getIpAddr().getIp(), rncInterface);
        }
        LOGGER.info("queryAllInterfaceFromDB successfully.");
        return infMap;
    }

    /**
     * 获取指定数据库中所有接口
     * 
     * @return Page
     */
    public static Page queryAllInterfaceFromDB() {
        boolean isSuccess = true;
        Page page = new Page();
        page.setRecNumPerPage(MAX_PAGE_NUM);
        page.setCurPageIndex(1);
        try {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("page", page);
            Class<Page> clazz = Page.class; // 返回结果需要用到的class
            page = RestSender.get("/rest/svc/sqm_ipran/v1/rncIfmgr/rncInterfaces", param, clazz);
        } catch (ServiceException e) {
            isSuccess = false;
            LOGGER.error("queryAllInterfaceFromDB", e);
        }
        LOGGER.info("queryAllInterfaceFromDB {}", isSuccess);
        return page;
    }
}
