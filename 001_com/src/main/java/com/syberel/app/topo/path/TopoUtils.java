/*
 * Resolves network inventory records into Dev objects for path tracing. Most lookups build a query
 * map of attribute name to a one-value list and run it through CommonInvUtils.getGPInv against one
 * inventory type (IPInterface, IGPLink, NE, NEInterface or Nodeb). They then copy fields from the
 * first matching record, or from every record in findDevByPortIp, into a chained Dev. Lookups that
 * take a device id fall back to the device-only findDevById when no interface matches, so callers
 * may get a Dev without port fields. findTargetDev picks the lookup from the target device type,
 * and the class keeps no state beyond constants.
 */
package com.syberel.app.topo.path;

import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.anly.inv.cbb.anlyinv.PerfInvRelDatas;
import com.huawei.nce.anly.inv.cbb.anlyinv.PerfInvRelService;
import com.huawei.sqm.common.IPAddress;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.SqmInvUtils;
import com.syberel.app.topo.vo.Dev;
import com.syberel.app.topo.vo.EnumLinkType;
import com.syberel.app.topo.vo.PathParamVo;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TopoUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(TopoUtils.class);
    /**
     * Inventory attribute names, used both as query keys and as keys of the returned record maps.
     */
    private static final String IP_ADDRESS = "ipAddress";
    private static final String IPV_6_ADDRESS = "ipv6Address";
    private static final String UUID = "uuid";
    private static final String SHOW_NAME = "showName";
    private static final String DEV_NAME = "devName";
    private static final String PRODUCT_TYPE = "productType";
    private static final String DEV_ID = "devID";
    private static final String DEV_IP = "devIP";
    /**
     * Shared message for the four device-and-interface lookups when no NEInterface matches; its
     * placeholders take devId, then ifName.
     */
    private static final String LOG_TEMPLATE = "can not find NEInterface, devId is :{},ifName is :{} ";
    private static final String NE_INTERFACE = "NEInterface";
    private static final String NODEB = "Nodeb";
    private static final String PRODUCT_NAME = "productName";
    private static final String NE = "NE";

    private TopoUtils() {

    }

    /**
     * Returns one Dev per IPInterface that carries portIp, or an empty list when none is found.
     * Each Dev also gets the IGP link whose z-end device is that interface's device, and the L3VPN
     * service related to the interface when the relation query succeeds.
     */
    public static List<Dev> findDevByPortIp(String portIp) {

        // 根据ip地址查找IPInterface（IPv4按ipAddress，否则按ipv6Address）
        String attrs = "uuid,showName,devName,devID,ipAddress,ipv6Address,productType,vrf";
        Map<String, Object> qryParas = new HashMap<>();
        if (portIp.matches("^(([1-9]\\d?)|(1\\d\\d|2[0-4]\\d)|(25[0-5]))((\\.(([0-9]\\d?)|(1\\d\\d|2[0-4]\\d)|(25[0-5]))){3})((/(\\d|[1-2]\\d|3[0-2]))?)$")) {
            qryParas.put(IP_ADDRESS, Collections.singletonList(portIp));
        } else {
            qryParas.put(IPV_6_ADDRESS, Collections.singletonList(IPAddress.parseFullIPV6Address(portIp)));
        }
        List<Map<String, Object>> data = CommonInvUtils.getGPInv("IPInterface", attrs, qryParas);
        Map<String, Object> qryParas2 = new HashMap<>();
        // The IGP link query uses portIp exactly as given, without the IPv6 expansion applied
        // above.
        qryParas2.put("zEndInterfaceIpAddress", Collections.singletonList(portIp));
        List<Map<String, Object>> data2 = CommonInvUtils.getGPInv("IGPLink", "uuid,zEndDeviceID", qryParas2);
        // Maps each link's zEndDeviceID to the link uuid; an interface whose devID has no link
        // gets a null linkId.
        Map<String, String> devuuid2Uuid = aDevUUID2uuid(data2);
        // 为了填充igp的uuid
        data.stream().forEach(ipInterace -> {
            // aDevUUID2uuid also builds its keys with String.valueOf, so both sides are compared
            // as strings.
            String ipinterfaceDevID = String.valueOf(ipInterace.get(DEV_ID));
            String igplinkUuid = devuuid2Uuid.get(ipinterfaceDevID);
            ipInterace.put("linkId", igplinkUuid);
        });
        LOGGER.warn("getIPInterface ip is :{} data is :{}", portIp, JsonUtil.toJson(data));
        if (CollectionUtils.isEmpty(data)) {
            LOGGER.error("can not find IPInterface, ip is :{} ", portIp);
            return Collections.emptyList();
        }
        // Interface uuids are the keys of the relation query; in each returned record, dst_uuid is
        // the interface and src_uuid the VPN service.
        List<String> infIdList = data.stream().map(device -> String.valueOf(device.get(UUID))).collect(Collectors.toList());
        List<Dev> devs = new ArrayList<>(data.size());
        Map<String, String> infId2VpnIdMap = Maps.newHashMap();
        try {
            PerfInvRelDatas perfInvRelDatas = PerfInvRelService.queryInvRel("L3VPNService", null, infIdList, null, null);
            Collection<Map<String, Object>> values = perfInvRelDatas.getDatas().values();
            values.forEach(record -> {
                String infId = String.valueOf(record.get("dst_uuid"));
                String vpnId = String.valueOf(record.get("src_uuid"));
                // If an interface has several VPN relations, the last record read wins.
                infId2VpnIdMap.put(infId, vpnId);
            });
        } catch (ServiceException serviceException) {
            LOGGER.error("Get relation failed!");
        }
        fillDevs(portIp, data, devs, infId2VpnIdMap);
        return devs;
    }

    /**
     * Appends to devs in the order of data. ip is set to the queried portIp rather than a record
     * field, and vpnId and linkId stay null where no relation or link was found.
     */
    private static void fillDevs(String portIp, List<Map<String, Object>> data, List<Dev> devs, Map<String, String> infId2VpnIdMap) {
        for (Map<String, Object> ipInterace : data) {
            String infId = String.valueOf(ipInterace.get(UUID));
            String vpnId = infId2VpnIdMap.get(infId);
            devs.add(new Dev()
                    .setInPortId(infId)
                    .setInPortName((String) ipInterace.get(SHOW_NAME))
                    .setIp(portIp)
                    .setPortVrf((String) ipInterace.get("vrf"))
                    .setName((String) ipInterace.get(DEV_NAME))
                    .setProductType((String) ipInterace.get(PRODUCT_TYPE))
                    .setUuid(String.valueOf(ipInterace.get(DEV_ID)))
                    .setVpnId(vpnId)
                    .setLinkId((String) ipInterace.get("linkId"))
            );
        }
    }

    /**
     * Builds a map from zEndDeviceID to link uuid. With duplicate device ids the later link wins,
     * and because both values go through String.valueOf, missing ones become "null".
     */
    public static Map<String, String> aDevUUID2uuid(List<Map<String, Object>> data2) {
        Map<String, String> result = new HashMap<>();
        for (Map<String, Object> map : data2) {
            result.put(String.valueOf(map.get("zEndDeviceID")), String.valueOf(map.get(UUID)));
        }
        return result;

    }

    /**
     * Combines the IPInterfaces of an incoming and an outgoing interface id into one Dev, marking
     * L2LINK on each side that is found. Returns null when both ids are empty or neither interface
     * is found.
     */
    public static Dev findDevByIfId(String inIfId, String outIfId) {
        // 根据interface id查找 IPInterface
        if (StringUtils.isEmpty(inIfId) && StringUtils.isEmpty(outIfId)) {
            LOGGER.error("inPortId and outPortId is null.");
            return null;
        }
        Map<String, Object> inIpIf = findIpIfByIfId(inIfId);
        Map<String, Object> outIpIf = findIpIfByIfId(outIfId);
        if (inIpIf == null && outIpIf == null) {
            LOGGER.error("inIpIf and outIpIf is null.");
            return null;
        }
        Dev dev = new Dev();
        if (inIpIf != null) {
            dev.setIp((String) inIpIf.get(IP_ADDRESS))
                    .setName((String) inIpIf.get(DEV_NAME))
                    .setInPortId((String) inIpIf.get(UUID))
                    .setInPortName((String) inIpIf.get(SHOW_NAME))
                    .setProductType((String) inIpIf.get(PRODUCT_TYPE))
                    .setUuid((String) inIpIf.get(DEV_ID))
                    .setInLinkType(EnumLinkType.L2LINK);
        }
        if (outIpIf != null) {
            // Runs after the incoming side, so when both are found the outgoing interface's ip,
            // name, product type and device uuid replace the values set above.
            dev.setIp((String) outIpIf.get(IP_ADDRESS))
                    .setName((String) outIpIf.get(DEV_NAME))
                    .setOutPortId((String) outIpIf.get(UUID))
                    .setOutPortName((String) outIpIf.get(SHOW_NAME))
                    .setProductType((String) outIpIf.get(PRODUCT_TYPE))
                    .setUuid((String) outIpIf.get(DEV_ID))
                    .setOutLinkType(EnumLinkType.L2LINK);
        }
        LOGGER.warn("get dev is {}", JsonUtil.toJson(dev));
        return dev;
    }

    /**
     * Returns the first IPInterface with this uuid, or null when ifId is empty or nothing matches;
     * findDevByIfId treats null as that side being absent.
     */
    public static Map<String, Object> findIpIfByIfId(String ifId) {
        if (StringUtils.isEmpty(ifId)) {
            LOGGER.warn("get ifId is null");
            return null;
        }
        // get ipInterface

        String attrs = "showName,ipAddress,devID,devIP,productType,devName,uuid";
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put(UUID, Collections.singletonList(ifId));
        List<Map<String, Object>> data = CommonInvUtils.getGPInv("IPInterface", attrs, qryParas);
        if (CollectionUtils.isEmpty(data)) {
            LOGGER.error("can not find IPInterface, ifId is :{} ", ifId);
            return null;
        }
        LOGGER.warn("findIpIfByIfId data is {}", JsonUtil.toJson(data));

        return data.get(0);
    }

    public static Dev findDevByDevIdAndOutIf(String devId, String ifName) {
        // An ifIndex of 0 and a null ip disable the other criteria of findNeIfByAttr, so only
        // ifName selects the interface; an empty ifName ends in findDevById.
        return findDevByDevIdAndOutIf(devId, ifName, 0, null);
    }

    /**
     * Uses the first matching NEInterface as the outgoing port, taking ip from devIP and the port
     * name from the ifName argument rather than the record. With no match it falls back to the
     * device alone via findDevById, which may itself return null.
     */
    public static Dev findDevByDevIdAndOutIf(String devId, String ifName, int ifIndex, String ip) {
        List<Map<String, Object>> data = findNeIfByAttr(devId, ifName, ifIndex, ip);
        if (CollectionUtils.isEmpty(data)) {
            LOGGER.error(LOG_TEMPLATE, devId, ifName);
            return findDevById(devId);
        }
        Map<String, Object> neIf = data.get(0);

        return new Dev()
                .setIp((String) neIf.get(DEV_IP))
                .setName((String) neIf.get(DEV_NAME))
                .setOutPortId((String) neIf.get(UUID))
                .setOutPortName(ifName)
                .setProductType((String) neIf.get(PRODUCT_TYPE))
                .setUuid((String) neIf.get(DEV_ID));
    }

    /**
     * Same lookup and fallback as findDevByDevIdAndOutIf, but fills the incoming port fields.
     */
    public static Dev findDevByDevIdAndInIf(String devId, String ifName, int ifIndex, String ip) {
        List<Map<String, Object>> data = findNeIfByAttr(devId, ifName, ifIndex, ip);
        if (CollectionUtils.isEmpty(data)) {
            LOGGER.error(LOG_TEMPLATE, devId, ifName);
            return findDevById(devId);
        }
        Map<String, Object> neIf = data.get(0);

        return new Dev()
                .setIp((String) neIf.get(DEV_IP))
                .setName((String) neIf.get(DEV_NAME))
                .setInPortId((String) neIf.get(UUID))
                .setInPortName(ifName)
                .setProductType((String) neIf.get(PRODUCT_TYPE))
                .setUuid((String) neIf.get(DEV_ID));
    }

    /**
     * Like findDevByDevIdAndInIf, but matches by ifName only and takes ip from the interface's own
     * ipAddress instead of devIP.
     */
    public static Dev findIfByDevIdAndInIf(String devId, String ifName) {
        List<Map<String, Object>> data = findIfByAttr(devId, ifName);
        if (CollectionUtils.isEmpty(data)) {
            LOGGER.error(LOG_TEMPLATE, devId, ifName);
            return findDevById(devId);
        }
        Map<String, Object> neIf = data.get(0);

        return new Dev().setIp((String) neIf.get(IP_ADDRESS))
                .setName((String) neIf.get(DEV_NAME))
                .setInPortId((String) neIf.get(UUID))
                .setInPortName(ifName)
                .setProductType((String) neIf.get(PRODUCT_TYPE))
                .setUuid((String) neIf.get(DEV_ID));
    }

    /**
     * Outgoing-port counterpart of findIfByDevIdAndInIf, with the same ifName-only match and
     * fallback.
     */
    public static Dev findIfByDevIdAndOutIf(String devId, String ifName) {
        List<Map<String, Object>> data = findIfByAttr(devId, ifName);
        if (CollectionUtils.isEmpty(data)) {
            LOGGER.error(LOG_TEMPLATE, devId, ifName);
            return findDevById(devId);
        }
        Map<String, Object> neIf = data.get(0);

        return new Dev().setIp((String) neIf.get(IP_ADDRESS))
                .setName((String) neIf.get(DEV_NAME))
                .setOutPortId((String) neIf.get(UUID))
                .setOutPortName(ifName)
                .setProductType((String) neIf.get(PRODUCT_TYPE))
                .setUuid((String) neIf.get(DEV_ID));
    }

    /**
     * Builds a device-only Dev with no port fields: the name comes from showName and the product
     * type from productName. Returns null when no NE has that uuid.
     */
    public static Dev findDevById(String devId) {
        // 根据NE的uuid
        String attrs = "ipAddress,productName,showName,uuid";
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put(UUID, Collections.singletonList(devId));

        List<Map<String, Object>> data = CommonInvUtils.getGPInv(NE, attrs, qryParas);
        if (CollectionUtils.isEmpty(data)) {
            LOGGER.error("can not find NE, devId is :{}", devId);
            return null;
        }
        Map<String, Object> ne = data.get(0);

        return new Dev().setIp((String) ne.get(IP_ADDRESS))
                .setName((String) ne.get(SHOW_NAME))
                .setProductType((String) ne.get(PRODUCT_NAME))
                .setUuid((String) ne.get(UUID));
    }

    /**
     * Like findDevById but queries the Nodeb type, and the product type is fixed to the constant
     * "Nodeb".
     */
    public static Dev findNodebById(String devId) {
        String attrs = "ipAddress,showName,uuid";
        Map<String, Object> qryParas = Maps.newHashMap();
        qryParas.put(UUID, Collections.singletonList(devId));
        List<Map<String, Object>> data = CommonInvUtils.getGPInv(NODEB, attrs, qryParas);
        if (CollectionUtils.isEmpty(data)) {
            LOGGER.error("can not find NE, devId is :{}", devId);
            return null;
        }
        Map<String, Object> ne = data.get(0);

        return new Dev().setIp((String) ne.get(IP_ADDRESS))
                .setName((String) ne.get(SHOW_NAME))
                .setProductType(NODEB)
                .setUuid((String) ne.get(UUID));
    }

    /**
     * Resolves a Nodeb uuid from its IP through SqmInvUtils; a ServiceException is logged and
     * yields null.
     */
    public static String findNodebIdByIp(String ip) {
        try {
            return SqmInvUtils.getUUIDbyDsrcResIDFromGp(ip, NODEB);
        } catch (ServiceException e) {
            LOGGER.error("get uuid error", e);
        }
        return null;
    }

    /**
     * Two steps, IP to uuid and then uuid to Dev; returns null if either step finds nothing.
     */
    public static Dev findNodebByIp(String ip) {
        String nodebUUId = findNodebIdByIp(ip);
        if (nodebUUId == null) {
            return null;
        }
        return findNodebById(nodebUUId);
    }

    /**
     * Looks up each side separately. When both ids are empty, or neither interface exists, it
     * falls back to findDevById. When both exist, the outgoing side's shared fields win, as in
     * findDevByIfId.
     */
    public static Dev findDevByDevIdAndIfId(String devId, String inIfId, String outIfId) {
        // 根据devId、outPortId 和inPortId查找NEInterface
        if (StringUtils.isEmpty(inIfId) && StringUtils.isEmpty(outIfId)) {
            return findDevById(devId);
        }
        Map<String, Object> inNeIf = findNeIfByIfId(inIfId);
        Map<String, Object> outNeIf = findNeIfByIfId(outIfId);
        if (inNeIf == null && outNeIf == null) {
            return findDevById(devId);
        }
        Dev dev = new Dev();
        if (inNeIf != null) {
            dev.setIp((String) inNeIf.get(DEV_IP))
                    .setName((String) inNeIf.get(DEV_NAME))
                    .setInPortId((String) inNeIf.get(UUID))
                    .setInPortName((String) inNeIf.get(SHOW_NAME))
                    .setProductType((String) inNeIf.get(PRODUCT_TYPE))
                    .setUuid((String) inNeIf.get(DEV_ID));
        }
        if (outNeIf != null) {

            dev.setIp((String) outNeIf.get(DEV_IP))
                    .setName((String) outNeIf.get(DEV_NAME))
                    .setOutPortId((String) outNeIf.get(UUID))
                    .setOutPortName((String) outNeIf.get(SHOW_NAME))
                    .setProductType((String) outNeIf.get(PRODUCT_TYPE))
                    .setUuid((String) outNeIf.get(DEV_ID));
        }
        return dev;
    }

    /**
     * Returns the first NEInterface with this uuid, or null when none matches.
     */
    public static Map<String, Object> findNeIfByIfId(String ifId) {
        String attrs = "showName,devID,devIP,productType,devName,uuid";
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put(UUID, Collections.singletonList(ifId));

        List<Map<String, Object>> data = CommonInvUtils.getGPInv(NE_INTERFACE, attrs, qryParas);
        if (CollectionUtils.isEmpty(data)) {
            LOGGER.error("can not find NEInterface, ifId is :{} ", ifId);
            return null;
        }
        return data.get(0);
    }

    /**
     * Adds one criterion besides devID, in priority order: ifName, then a non-zero ifIndex, then
     * ip. For example, an empty ifName with ifIndex 5 queries devID plus ifIndex "5". With none
     * set it returns null, which the callers' isEmpty checks treat as no match.
     */
    public static List<Map<String, Object>> findNeIfByAttr(String devId, String ifName, int ifIndex, String ip) {
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put(DEV_ID, Collections.singletonList(devId));
        if (!StringUtils.isEmpty(ifName)) {
            qryParas.put(SHOW_NAME, Collections.singletonList(ifName));
        } else if (ifIndex != 0) {
            qryParas.put("ifIndex", Collections.singletonList(String.valueOf(ifIndex)));
        } else if (!StringUtils.isEmpty(ip)) {
            qryParas.put(IP_ADDRESS, Collections.singletonList(ip));
        } else {
            return null;
        }
        String attrs = "showName,devID,devIP,productType,devName,uuid";
        return CommonInvUtils.getGPInv(NE_INTERFACE, attrs, qryParas);
    }

    /**
     * ifName is the only criterion, and an empty ifName returns null. Unlike findNeIfByAttr, it
     * requests ipAddress instead of devIP.
     */
    public static List<Map<String, Object>> findIfByAttr(String devId, String ifName) {
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put(DEV_ID, Collections.singletonList(devId));
        if (!StringUtils.isEmpty(ifName)) {
            qryParas.put(SHOW_NAME, Collections.singletonList(ifName));
        } else {
            return null;
        }
        String attrs = "showName,devID,ipAddress,productType,devName,uuid";
        return CommonInvUtils.getGPInv(NE_INTERFACE, attrs, qryParas);
    }

    public static Dev findTargetDev(PathParamVo vo) {
        // 查找目的设备
        if (vo.getTargetDevType() == EnumTargetDeviceType.NODEB) {
            return findNodebByIp(vo.getTargetDevIp());
        }
        List<EnumTargetDeviceType> l2DevTypes = Arrays.asList(
                EnumTargetDeviceType.RTN,
                EnumTargetDeviceType.L2PTN,
                EnumTargetDeviceType.L3PTN_TMPLS,
                EnumTargetDeviceType.L3PTN_TMPLS_MPLS_TP
        );
        // These four types treat the target interface as the outgoing port; every other type
        // treats it as the incoming port.
        if (l2DevTypes.contains(vo.getTargetDevType())) {
            return findDevByDevIdAndOutIf(vo.getTargetDevId(), vo.getTargetDeviceIfName(), vo.getTargetIfIndex(), vo.getTargetDevIp());
        } else {
            return findDevByDevIdAndInIf(vo.getTargetDevId(), vo.getTargetDeviceIfName(), vo.getTargetIfIndex(), vo.getTargetDevIp());
        }
    }
}
