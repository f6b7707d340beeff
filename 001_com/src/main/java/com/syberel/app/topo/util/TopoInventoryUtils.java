/*
 * Static helpers that look up network inventory records and turn them into path endpoints and
 * interface attribute maps. Lookups go through CommonInvUtils, U2kInvUtils, PerfInvService and
 * REST calls via RestSender. getInfByNEU200 chains four lookups: probe interface name, then RNC
 * interface over REST, then RNCInterface inventory by IP, then the IGPLink peer resolved to a
 * U2000 NEInterface record. getSrcDev and getDstDev turn neID 0 into placeholder start/end nodes
 * and otherwise resolve the NE uuid through TopoUtils. Failed lookups are logged and give back
 * null, "" or false instead of throwing, and the class holds no mutable state.
 */
package com.syberel.app.topo.util;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.anly.inv.cbb.anlyinv.PerfInvDatas;
import com.huawei.nce.anly.inv.cbb.anlyinv.PerfInvService;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.SQMCastUtils;
import com.huawei.sqm.util.U2kInvUtils;
import com.syberel.app.topo.path.TopoUtils;
import com.syberel.app.topo.vo.Dev;
import com.syberel.app.topo.vo.EnumLinkType;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TopoInventoryUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(TopoInventoryUtils.class);

    /**
     * SECOND is the regex group that holds the digits in getNeIDOfU2k; DEFAULT is what that method
     * returns when no NE id can be parsed.
     */
    private static final int SECOND = 2;
    private static final int DEFAULT = -1;
    private static final String START = "start";
    private static final String END = "end";
    private static final String SHOW_NAME = "showName";
    private static final String IP_ADDRESS = "ipAddress";
    private static final String IP_ADDRESS_PROMPT = "ipAddress";
    private static final String A_END_INTERFACE_NAME = "aEndInterfaceName";
    private static final String A_END_DEVICE_ID = "aEndDeviceID";
    private static final String IGPLINK = "IGPLink";
    private static final String Z_END_DEVICE_ID = "zEndDeviceID";
    private static final String Z_END_INTERFACE_NAME = "zEndInterfaceName";
    /**
     * Page size for the IGPLink query; only the first page (offset 0) is ever requested.
     */
    private static final int SIZE_PER_PAGE = 20;
    /**
     * Attribute list requested for NEInterface and IPInterface lookups, so the returned interface
     * maps carry these keys.
     */
    private static final String ATTRS = "dsrcResID,showName,fullName,ipAddress";

    /**
     * Private constructor keeps this static-only helper from being instantiated.
     */
    private TopoInventoryUtils() {
    }

    /**
     * 检查是否存在vrf，true：存在，false：不存在
     *
     * @param l3VpnServiceID l3VpnServiceID
     * @return boolean
     */
    public static boolean checkVrfExist(String l3VpnServiceID) {
        // An empty id returns false before any inventory query is made.
        if (StringUtils.isEmpty(l3VpnServiceID)) {
            LOGGER.warn("l3VpnServiceID is empty, start u2000 path discovery");
            return false;
        }
        Map<String, Object> qryParas = new HashMap<>();
        LOGGER.warn("for start query :l3vpn l3VpnServiceID:{}",l3VpnServiceID);
        // The id must be a decimal number; Long.parseLong throws NumberFormatException otherwise,
        // and nothing here catches it.
        qryParas.put("uuid", Long.parseLong(l3VpnServiceID));
        final List<Map<String, Object>> data = CommonInvUtils.getGPInv("L3VPNService", "commonuuid", qryParas);
        // The VRF counts as existing when the L3VPNService query returns at least one record.
        return !CollectionUtil.isEmpty(data);
    }


    /**
     * 根据A端、Z端设备ID查询链路ID
     * @param srcDev 源节点信息
     * @param destDev 目的节点信息
     * @return linkLongId
     */
    public static String  getIGPLinkLongId(Dev srcDev, Dev destDev) {
        String linkLongId = "";
        Map<String, Object> filterMap = new HashMap<>();
        // The filter fixes the source as A end and the destination as Z end, so a link stored with
        // the ends swapped does not match.
        filterMap.put(A_END_DEVICE_ID, srcDev.getUuid());
        filterMap.put(Z_END_DEVICE_ID, destDev.getUuid());
        List<String> culumns = Arrays.asList("uuid");
        PerfInvDatas perfInvDatas = null;
        try {
            // On ServiceException the error is logged and perfInvDatas stays null, so the method
            // returns "".
            perfInvDatas = PerfInvService.queryInventory(IGPLINK, SIZE_PER_PAGE, 0, filterMap, culumns, null, null);
        } catch (ServiceException e) {
            LOGGER.error("query IGPLink failed, please check inventory service");
        }
        if (perfInvDatas != null && MapUtils.isNotEmpty(perfInvDatas.getDatas())) {
            // The keys of the data map are taken as link ids; with several matches the first key
            // in the map's iteration order wins.
            linkLongId = perfInvDatas.getDatas().keySet().stream().findFirst().orElse("");
        }
        return linkLongId;
    }

    /**
     * 获取目的网元
     */
    public static Dev getDstDev(int neID, String devName, String ifName) {
        Dev dstDev = null;
        //如果是neID为0 则表示h2000设备。 H2000设备使用IGPlink表 正常走u2000的流程
        if (neID == 0) {
            // Placeholder node whose uuid and name are both "end", used as the path terminal for
            // neID 0.
            dstDev = new Dev().setUuid(END).setName(END);
        } else {
            // 说明从u200设备计算到u2000设备
            dstDev = TopoUtils.findIfByDevIdAndInIf(getNEUUID(neID, devName), ifName);
            if (StringUtils.isEmpty(dstDev.getName())) {
                // Falls back to the caller's device name when the looked-up device has none.
                dstDev.setName(devName);
            }
            // Marks the link entering the destination as HVPNLINK; getSrcDev marks the outgoing
            // side of the source the same way.
            dstDev.setInLinkType(EnumLinkType.HVPNLINK);
        }
        return dstDev;
    }

    /**
     * 获取源网元
     */
    public static Dev getSrcDev(int neID, String devName, String ifName) {
        Dev srcDev = null;
        //如果是neID为0 则表示h2000设备。 H2000设备使用IGPlink表 正常走u2000的流程
        if (neID == 0) {
            // Same as getDstDev but with "start" as the placeholder uuid and name.
            srcDev = new Dev().setUuid(START).setName(START);
        } else {
            // 说明从u200设备计算到u2000设备
            srcDev = TopoUtils.findIfByDevIdAndOutIf(getNEUUID(neID, devName), ifName);
            if (StringUtils.isEmpty(srcDev.getName())) {
                srcDev.setName(devName);
            }
            srcDev.setOutLinkType(EnumLinkType.HVPNLINK);
        }
        return srcDev;
    }

    /**
     * 通过neu200的probeId和ip, 获取RsgInterface inf
     * U200的IF表中是没有IP地址的，所以需要使用ip先查询到neu200endpoint,然后根据
     * neu200Endpoint关联的RNCIF表中的IP找到RNC，然后在通过取对端的IP地址
     *
     * @param probeID neu200 probeID
     * @param ip      probe ip
     * @return inf
     */
    public static Map<String, Object> getInfByNEU200(String probeID, String ip) {
        // May be null when no probe interface carries the given IP; the null is then used as the
        // interface-name filter.
        String probeInfName = getProbeInfName(probeID, ip);
        Map<String, Object> rncInf = getRncInfByNEU200Probe(probeID, probeInfName);
        if (rncInf == null) {
            LOGGER.error("failed to get RncInterface by probeID:{}",probeID);
            return null;
        }
        LOGGER.warn(
                "successfully get RncInterface:IP:{}, RncInterface related NEU200 ProbeID:{}, NEU200 RNCIFName:{}",
                rncInf.get("ipAddr"), probeID, rncInf.get("name"));
        // The IP found on the RNC interface is the key for the inventory lookup in the next step.
        String rncInfIP = rncInf.get("ipAddr").toString();
        Map<String, Object> rncInfInv = getRncInterfaceUUID(rncInfIP);
        if (rncInfInv == null) {
            LOGGER.error("failed to get RncInterface inventory by ipAddress:{}",rncInfIP);
            return null;
        }
        LOGGER.warn("successfully get RncInterface inventory rncInfName:{},rncID:{}",
                rncInfInv.get(SHOW_NAME), rncInfInv.get("rncId"));
        // Last hop: find the IGPLink peer of the RNC interface and return its U2000 interface
        // record.
        return getRsgInfByRncInf(rncInfInv);
    }

    /**
     * Queries U2000 NE records by dsrcResID (the neID as a string) and showName, and returns the
     * uuid of the first record whose showName equals devName exactly; it returns null on no match
     * or a missing uuid.
     */
    private static String getNEUUID(int neID, String devName) {
        Map<String, Object> para = new HashMap<>();
        para.put("dsrcResID", String.valueOf(neID));
        para.put(SHOW_NAME, devName);
        List<Map<String, Object>> results = U2kInvUtils.getGPInvFromU2000("NE",
                "uuid," + SHOW_NAME, para);
        //如果results为空，说明u2000查不到
        if (results.isEmpty()) {
            LOGGER.error(
                    "HVPNPathCalculator.getNEUUID uuid of results is isEmpty neID:{},devName:{}",
                    neID, devName);
            return null;
        }
        for (Map<String, Object> result : results) {
            if (!Objects.equals(devName, result.get(SHOW_NAME))) {
                continue;
            }
            final Object uuid = result.get("uuid");
            if (uuid != null) {
                return uuid.toString();
            }
        }
        LOGGER.error("PathListener.getNEUUID uuid of ne is null neID:{}, devName:{}", neID, devName);
        return null;
    }

    private static String getProbeInfName(String probeID, String ip) {
        String probeInfName = "";
        Map<String, Object> para = new HashMap<>();
        para.put("probeId", probeID);
        try {
            // Fetches all interfaces of the probe and parses the JSON response into a list of
            // string-keyed maps.
            String response = RestSender
                    .get("/rest/svc/sqm_probemgr/v1/probemgr/probeInterface", para);
            List<Map<String, Object>> interfaces = JsonUtil.fromJson(response,
                    "{0}<{1}<{2}, {3}>>", List.class, Map.class, String.class, Object.class);

            if (null == interfaces) {
                return null;
            }
            for (Map<String, Object> inf : interfaces) {
                // IP values may carry literal double quotes, which are stripped before the exact
                // comparison; a missing ip becomes "" and never matches a real IP.
                String infIp = inf.get("ip") == null ? ""
                        : inf.get("ip").toString().replace("\"", "");
                // The first interface whose IP matches supplies the name.
                if (ip.equals(infIp)) {
                    probeInfName = inf.get("name").toString();
                    break;
                }
            }
        } catch (ServiceException e) {
            // After a ServiceException probeInfName is still "", so the check below returns null.
            LOGGER.error("HVPNPathCalculator.getProbeInfName", e);
        }

        if (StringUtils.isEmpty(probeInfName)) {
            LOGGER.error("get probe InfName is null by pboeID:{} and probe IP:{}",probeID,ip);
            return null;
        }
        // 返回剔除双引号之后的名称
        return probeInfName.replace("\"", "");
    }

    // 根据IP查询RNCInterface库存
    private static Map<String, Object> getRncInterfaceUUID(String rncInfIP) {
        // Returns the whole RNCInterface record (uuid, ipAddress, rncId, showName), not only the
        // uuid; the loop keeps the first record whose ipAddress string equals the IP exactly.
        Map<String, Object> qryMap = new HashMap<>();
        qryMap.put(IP_ADDRESS, rncInfIP);
        List<Map<String, Object>> rncInfInvs = CommonInvUtils.getGPInv("RNCInterface",
                "uuid," + IP_ADDRESS + ",rncId," + SHOW_NAME, qryMap);

        // 精确查询RNC UUID
        Map<String, Object> rncInf = null;
        for (Map<String, Object> rncInfInv : rncInfInvs) {
            if (Objects.equals(rncInfIP, rncInfInv.get(IP_ADDRESS).toString())) {
                rncInf = rncInfInv;
                break;
            }
        }
        return rncInf;
    }

    // 利用NEU200相关的ProbeID和Inf Name获取RNCIF
    private static Map<String, Object> getRncInfByNEU200Probe(String probeID, String ifName) {
        Map<String, Object> para = new HashMap<>();
        Map<String, Object> rncInf = null;

        // Filters are passed in a Page object; only the current page of the response is scanned.
        Page page = new Page();
        page.getQryParaMap().put("neu200ProbeId", probeID);
        page.getQryParaMap().put("neu200ProbeIFName", ifName);
        para.put("page", page);
        try {
            Page resPage = RestSender
                    .get("/rest/svc/sqm_ipran/v1/rncIfmgr/rncInterfaceList", para, Page.class);

            for (Object tmpRncInf : resPage.getCurPageViewList()) {
                // 比对Rnc Inf Name，防止模糊匹配的数据返回到页面
                Map<String, Object> inf = SQMCastUtils.castObject(tmpRncInf);
                if (Objects.equals(inf.get("neu200ProbeIFName"), ifName)) {
                    rncInf = inf;
                    break;
                }
            }
        } catch (ServiceException e) {
            LOGGER.error("HVPNPathCalculator.getRncInfByProbeID error", e);
        }

        return rncInf;
    }

    /**
     * Finds the IGPLink that has the RNC interface at one end, first as A end and then as Z end,
     * and resolves the interface at the other end in U2000 NEInterface; returns null if neither
     * direction matches.
     */
    private static Map<String, Object> getRsgInfByRncInf(Map<String, Object> rncInfInv) {
        //这个数据是其实也是u200的inf
        String rncInfName = rncInfInv.get(SHOW_NAME).toString();
        //这个数据是其实也是u200的deviceId
        String rncUUID = rncInfInv.get("rncId").toString();
        String rsgInfName = null;
        String rsgDevicID = null;
        String attrs = "zEndDeviceID,zEndInterfaceID,aEndInterfaceName,zEndInterfaceName";
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put(A_END_INTERFACE_NAME, rncInfName);
        // The device filter is given as a single-element list while the interface name is a plain
        // value.
        qryParas.put(A_END_DEVICE_ID, Collections.singletonList(rncUUID));
        List<Map<String, Object>> data = CommonInvUtils.getGPInv("IGPLink", attrs, qryParas);
        for (Map<String, Object> map : data) {
            // Names are compared again so that only an exact interface-name match is used.
            if (Objects.equals(rncInfName, map.get(A_END_INTERFACE_NAME))) {
                rsgDevicID = map.get("zEndDeviceID").toString();
                rsgInfName = map.get(Z_END_INTERFACE_NAME).toString();
                break;
            }
        }

        // No link had the RNC on its A end, so the query is repeated with the RNC on the Z end and
        // the peer is read from the A-end fields.
        if (StringUtils.isEmpty(rsgDevicID)) {

            attrs = "aEndDeviceID,aEndInterfaceID,zEndInterfaceName,aEndInterfaceName";
            qryParas = new HashMap<>();
            qryParas.put("zEndInterfaceName", rncInfName);
            qryParas.put("zEndDeviceID", Collections.singletonList(rncUUID));
            data = CommonInvUtils.getGPInv("IGPLink", attrs, qryParas);
            for (Map<String, Object> map : data) {
                if (Objects.equals(rncInfName, map.get(Z_END_INTERFACE_NAME))) {
                    rsgDevicID = map.get("aEndDeviceID").toString();
                    rsgInfName = map.get(A_END_INTERFACE_NAME).toString();
                    break;
                }
            }
        }

        if (StringUtils.isEmpty(rsgDevicID)) {
            LOGGER.error("failed to get getRsgInfByRncInf.rncinfName:{}, rncUUID:{}", rncInfName, rncUUID);
            return null;
        }
        //以下rsgDevicID和rsgInfName表示为U2000的deviceID和infName
        HashMap<String, Object> condition = new HashMap<>();
        condition.put(SHOW_NAME, rsgInfName);
        condition.put("devID", Collections.singletonList(rsgDevicID));

        // The peer interface is looked up by name within the peer device, then matched exactly on
        // showName below.
        List<Map<String, Object>> results = U2kInvUtils.getGPInvFromU2000("NEInterface", ATTRS,
                condition);

        Map<String, Object> inf = null;
        for (Map<String, Object> result : results) {
            if (Objects.equals(rsgInfName, result.get(SHOW_NAME))) {
                inf = result;
                break;
            }
        }
        return inf;
    }

    // 获取直达接口
    public static Map<String, Object> getDirectInfByNodeBIP(String ip) {
        // A null NodeB uuid means no device was found for the IP, so there is nothing to look up.
        String nodeBUUID = TopoUtils.findNodebIdByIp(ip);
        if (nodeBUUID == null) {
            return null;
        }

        return getDirectInfByDevID(nodeBUUID);
    }

    /**
     * Like getRsgInfByRncInf but without an interface-name filter: takes any IGPLink touching the
     * device, first as A end and then as Z end, and returns the peer interface record from U2000
     * or null.
     */
    private static Map<String, Object> getDirectInfByDevID(String devUUID) {
        String devID = null;
        String infName = null;
        String attrs = "zEndDeviceID,zEndInterfaceID,zEndInterfaceName";
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put(A_END_DEVICE_ID, Collections.singletonList(devUUID));
        List<Map<String, Object>> data = CommonInvUtils.getGPInv(IGPLINK, attrs, qryParas);

        // The loop does not break, so with several links the last record returned decides devID
        // and infName.
        for (Map<String, Object> map : data) {
            devID = map.get(Z_END_DEVICE_ID).toString();
            infName = map.get(Z_END_INTERFACE_NAME).toString();
        }
        // Falls back to links where the device is the Z end and reads the peer from the A-end
        // fields.
        if (StringUtils.isEmpty(devID)) {
            attrs = "aEndDeviceID,aEndInterfaceID,aEndInterfaceName";
            qryParas = new HashMap<>();
            qryParas.put(Z_END_DEVICE_ID, Collections.singletonList(devUUID));
            data = CommonInvUtils.getGPInv(IGPLINK, attrs, qryParas);
            for (Map<String, Object> map : data) {
                devID = map.get(A_END_DEVICE_ID).toString();
                infName = map.get(A_END_INTERFACE_NAME).toString();
            }
        }

        if (StringUtils.isEmpty(devID)) {
            LOGGER.error("failed to query the direct interface of dev:{}",devUUID);
            return null;
        }
        HashMap<String, Object> condition = new HashMap<>();
        condition.put(SHOW_NAME, infName);
        condition.put("devID", Collections.singletonList(devID));

        List<Map<String, Object>> results = U2kInvUtils.getGPInvFromU2000("NEInterface", ATTRS,
                condition);

        Map<String, Object> inf = null;
        for (Map<String, Object> result : results) {
            if (Objects.equals(infName, result.get(SHOW_NAME))) {
                inf = result;
                break;
            }
        }
        return inf;
    }


    /**
     * 根据ip和设备id查询
     */
    public static Map<String, Object> queryInf(String ip, String devID) {
        // Both IP and device id are required; either one empty returns null without a query.
        if (StringUtils.isEmpty(devID) || StringUtils.isEmpty(ip)) {
            LOGGER.error("failed to get Inf By IP:{} and devID: {}",ip,devID);
            return null;
        }
        HashMap<String, Object> condition = new HashMap<>();
        condition.put(IP_ADDRESS, ip);
        condition.put("devID", Collections.singletonList(devID));

        List<Map<String, Object>> results = Lists.newArrayList();
        List<Map<String, Object>> neInterface = U2kInvUtils.getGPInvFromU2000("NEInterface", ATTRS, condition);
        final boolean isNeInfempty = AnlyCollectionUtils.isEmpty(neInterface);
        // When NEInterface has no match, the same condition is retried against IPInterface and
        // only that result is scanned.
        if (isNeInfempty) {
            LOGGER.warn("failed to get Inf from NEInterface By IP. Try to obtain parameters from the IPInterface.");
        }
        results.addAll(isNeInfempty ? U2kInvUtils.getGPInvFromU2000("IPInterface", ATTRS, condition) : neInterface);
        Map<String, Object> inf = null;
        for (Map<String, Object> result : results) {
            // Only a record whose ipAddress string equals the IP exactly is returned.
            if (ip.equals(result.get(IP_ADDRESS).toString())) {
                inf = result;
                break;
            }
        }
        if (inf == null) {
            LOGGER.error("failed to get Inf By IP:{}",ip);
        }
        return inf;
    }

    /**
     * Extracts the number after the first "NE=" in a resource id; for "NE=42,SH=1" it returns 42.
     * Null or no "NE=" returns -1. "NE=" with no digits, or digits past int range, makes parseInt
     * throw NumberFormatException.
     */
    public static int getNeIDOfU2k(String dsrcResID) {
        if (dsrcResID == null) {
            return DEFAULT;
        }
        Pattern neResIdPattern = Pattern.compile("(NE=)([0-9]*)");
        Matcher m = neResIdPattern.matcher(dsrcResID);
        if (m.find()) {
            return Integer.parseInt(m.group(SECOND));
        }
        return DEFAULT;
    }

}
