/*
 * Builds an ordered device path from an L2 PTN device, or from the PTN a NodeB is linked to, to an
 * L2L3 PTN device; the result is an insertion-ordered set that starts with the L2L3 device. The
 * candidate L2L3 list is narrowed in place while looking up the working PW trail between the two
 * ends. That trail is followed through PW path and tunnel trail to its tunnel hops, each resolved
 * to a device. The hops are then chained from the L2L3 device by L2 links, and each step is tagged
 * as a PW link.
 */
package com.syberel.app.topo.path;

import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.LinkInvUtils;
import com.syberel.app.topo.vo.Dev;
import com.syberel.app.topo.vo.EnumLinkType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * L2域PTN设备到L2域PTN设备的拓扑连通路径
 * L2域PTN设备到L2域NodeB的拓扑连通路径
 */
public class L2PTNCalculator {
    private static final Logger LOGGER = LoggerFactory.getLogger(L2PTNCalculator.class);

    /**
     * WORK and CHINESEWORK are the two protectRole values that mark a PW trail as the working one
     * rather than one used for protection.
     */
    private static final String WORK = "work";

    private static final String CHINESEWORK = "工作";

    public L2PTNCalculator() {
    }

    /**
     * Callers must pass a non-empty candidate list, because its first element is read at once.
     * When no hop other than the L2L3 device is found, the set holds only the L2L3 device and the
     * L2 device found by its outgoing interface name.
     */
    public Set<Dev> calcPTN2PTN(String l2PTNId, String l2PTNIfName, List<Dev> l2l3PTNs, String l2PTNIFID) {
        Set<Dev> devs = new LinkedHashSet<>();

        // 查询前先保存第一个L2L3PTN，查询过程中列表可能被修改
        Dev tempL2L3 = l2l3PTNs.get(0);

        // This call must come before l2l3PTNs is read again. It drops candidates that have no PW
        // trail and can cut the list down to the one candidate with the working trail.
        Map<String, Dev> tunnelHopDevs = getHopDevIds(l2PTNId, l2l3PTNs, l2PTNIFID);
        // If every candidate was dropped, the list is empty and the device saved above is used
        // instead, so the set still begins with an L2L3 device.
        devs.add(CollectionUtils.isEmpty(l2l3PTNs) ? tempL2L3 : l2l3PTNs.get(0));

        // The L2L3 device can itself appear among the tunnel hops. It is taken out so the walk
        // below starts from it and does not add it again.
        String l2l3DevId = (CollectionUtils.isEmpty(l2l3PTNs) || (null == l2l3PTNs.get(0))) ? ""
                : l2l3PTNs.get(0).getUuid();
        // 去除L2L3节点
        tunnelHopDevs.remove(l2l3DevId);
        // An empty hop map means the trail lookup stopped at some step, or that its only hop was
        // the L2L3 device. The path then falls back to the two end devices.
        if (tunnelHopDevs.isEmpty()) {
            devs.add(TopoUtils.findDevByDevIdAndOutIf(l2PTNId, l2PTNIfName));
            LOGGER.error("calcPTN2PTN error,cannot find tunnelhops");
            return devs;
        }

        // This is reached only when a working trail was found, so l2l3PTNs then holds exactly that
        // one device, and fillDevs starts from it.
        fillDevs(l2l3PTNs, devs, tunnelHopDevs, l2l3DevId);

        LOGGER.info("calcPTN2PTN success path is {}", devs);

        return devs;
    }

    /**
     * The walk is greedy: each round takes the L2 neighbours of the last device and appends the
     * first remaining hop among them, in HashMap order. Example: with hops {B, C}, links A-B and
     * B-C, and start A, the walk adds B, then C, then stops because no hop is left to match. Hops
     * that cannot be reached in this chain are left out.
     */
    private void fillDevs(List<Dev> l2l3PTNs, Set<Dev> devs, Map<String, Dev> tunnelHopDevs,
                          String l2l3DevId) {
        String lastHopDevId = l2l3DevId;
        Dev lastHopDev = l2l3PTNs.get(0);

        // 遍历PTN之间的连线
        while (true) {
            // Neighbour ids come from L2 links in both directions, so a device with no L2 link
            // ends the path.
            Map<String, String> l2DevMaps = getL2LinkedDevIds(lastHopDevId);
            if (l2DevMaps.isEmpty()) {
                break;
            }
            boolean findNextHop = false;
            // 遍历tunnelHopDevs，查找与上一跳直连的下一跳设备
            for (Iterator<Map.Entry<String, Dev>> it = tunnelHopDevs.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Dev> entry = it.next();

                String devId = entry.getKey();
                if (!l2DevMaps.containsKey(devId)) {
                    continue;
                }

                Dev dev = entry.getValue();

                // 加入到最终的设备VO中
                dev.setInLinkType(EnumLinkType.PWLINK);
                devs.add(dev);

                if (lastHopDev != null) {
                    lastHopDev.setOutLinkType(EnumLinkType.PWLINK);
                }

                // 已加入路径，从待匹配的跳中删除
                it.remove();

                // The matched hop has already been removed from the map, so a link back to it
                // cannot pick it again. It becomes the device the next round searches from.
                lastHopDevId = devId;
                lastHopDev = dev;
                findNextHop = true;
                break;
            }
            if (!findNextHop) { // 只要能匹配上，就不需要添加连接节点，当匹配不上时，说明已经到达了出口

                break;
            }
        }
    }

    /*
     * 查询隧道路径，转换成PTN_TunnelHop
     */
    private Map<String, Dev> getHopDevIds(String l2PTNId, List<Dev> l2l3PTNs, String l2PTNIFID) {
        // Each step of the chain PWTrail, PWPath, TunnelTrail, PTN_TunnelHop that comes back empty
        // returns an empty map. Hop records whose device cannot be resolved are skipped, and hops
        // on the same device collapse into one entry keyed by uuid.
        Map<String, Dev> devs = new HashMap<>();
        String pwtrailUUID = getPWTrailUUIDAndRemoveProtectL2l3(l2PTNId, l2l3PTNs, l2PTNIFID);
        if (StringUtils.isEmpty(pwtrailUUID)) {
            LOGGER.error("cannot find pwtrail l2PTNId:{}", l2PTNId);
            return devs;
        }
        LOGGER.info("pwtrailUUID={}", pwtrailUUID);
        List<String> pwPathIds = LinkInvUtils.getGPLink("PWTrail", "PWPath",
                Arrays.asList(pwtrailUUID));
        if (CollectionUtils.isEmpty(pwPathIds)) {
            LOGGER.error("cannot find pwPathIds from pwtrailUUID:{}", pwtrailUUID);
            return devs;
        }
        LOGGER.info("pwPathIds={}", pwPathIds);
        List<String> tunnelTrailIds = LinkInvUtils.getGPLink("PWPath", "TunnelTrail",
                pwPathIds);
        if (CollectionUtils.isEmpty(tunnelTrailIds)) {
            LOGGER.error("cannot find tunnelTrailIds from pwPathIds:{}", pwPathIds);
            return devs;
        }
        LOGGER.info("tunnelTrailIds={}", tunnelTrailIds);
        List<String> tunnelHopIds = LinkInvUtils.getGPLink("TunnelTrail", "PTN_TunnelHop",
                tunnelTrailIds);
        if (CollectionUtils.isEmpty(tunnelHopIds)) {
            LOGGER.error("cannot find tunnelHopIds from tunnelTrailIds:{}", tunnelTrailIds);
            return devs;
        }
        LOGGER.info("tunnelHopIds={}", tunnelHopIds);

        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put("uuid", tunnelHopIds);
        List<Map<String, Object>> resultList = CommonInvUtils.getGPInv("PTN_TunnelHop",
                "devID,ingress,egress", qryParas);

        if (CollectionUtils.isEmpty(resultList)) {
            LOGGER.error("cannot find hopDevId from PTN_TunnelHop uuids:{}", tunnelHopIds);
            return devs;
        }
        LOGGER.info("hopDevId={}", resultList);
        for (Map<String, Object> map : resultList) {
            Dev dev = TopoUtils.findDevByDevIdAndIfId((String) map.get("devID"),
                    (String) map.get("ingress"), (String) map.get("egress"));
            if (dev != null) {
                devs.put(dev.getUuid(), dev);
            }
        }
        return devs;
    }

    /*
     * 返回l2ptn到l2l3ptn的工作pwtrial,去除保护环用的l2l3
     */
    private String getPWTrailUUIDAndRemoveProtectL2l3(String l2PTNId,
                                                      List<Dev> l2l3PTNs, String l2PTNIFID) {
        // Candidates are tried in list order, and the first one with a working trail wins.
        // Candidates with no trail in either direction are removed, while those with only
        // non-working trails stay. Returns null if no working trail is found.
        String attrs = "uuid,protectRole";
        Map<String, Object> qryParas = new HashMap<>();
        for (Iterator<Dev> iter = l2l3PTNs.iterator(); iter.hasNext(); ) {
            Dev l2l3PTN = iter.next();
            String l2l3PTNId = l2l3PTN.getUuid();
            LOGGER.warn("for start query :pwtrail l2PTNId:{},l2l3PTNId:{}", l2PTNId, l2l3PTNId);
            // The parameter map is reused, so it is cleared for each candidate to drop the
            // reverse-query keys left by the previous one.
            qryParas.clear();
            qryParas.put("aEndDevID", l2PTNId);
            qryParas.put("zEndDevID", l2l3PTNId);
            if (!StringUtils.isEmpty(l2PTNIFID)) {
                qryParas.put("aInterfaceID", l2PTNIFID);
            }

            List<Map<String, Object>> data = CommonInvUtils.getGPInv("PWTrail", attrs,
                    qryParas);
            if (data.isEmpty()) {
                // 添加反向查询
                qryParas.remove("aInterfaceID");
                // The reverse lookup swaps the ends and moves the interface filter to the Z side,
                // since the L2 device may be recorded as either end of the trail.
                qryParas.put("aEndDevID", l2l3PTNId);
                qryParas.put("zEndDevID", l2PTNId);
                if (!StringUtils.isEmpty(l2PTNIFID)) {
                    qryParas.put("zInterfaceID", l2PTNIFID);
                }
                data = CommonInvUtils.getGPInv("PWTrail", attrs, qryParas);
            }

            if (CollectionUtils.isEmpty(data)) {
                iter.remove();
                continue;
            }
            for (Map<String, Object> d : data) {
                Object role = d.get("protectRole");
                if ((CHINESEWORK.equals(role)) || (WORK.equals(role))) {
                    LOGGER.error("success to find work pwtrail l2PTNId:{},l2l3PTNId:{}", l2PTNId, l2l3PTNId);
                    // The method must return right away here, because the list is changed under
                    // the running iterator.
                    l2l3PTNs.clear();
                    l2l3PTNs.add(l2l3PTN);
                    return d.get("uuid").toString();
                }
            }
        }
        return null;
    }

    /*
     * 获取与devId直连的L2链路
     */
    private Map<String, String> getL2LinkedDevIds(String devId) {
        // Maps each device at the far end of an L2 link, where devId is either end, to its name.
        // For an id found by both queries, the second query's name wins; fillDevs uses only the
        // keys.
        String attrs = "zEndDeviceID,zEndDeviceName";
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put("aEndDeviceID", devId);

        List<Map<String, Object>> data = CommonInvUtils.getGPInv("L2Link", attrs,
                qryParas);
        Map<String, String> devId2NameMap = new HashMap<>();
        for (Map<String, Object> map : data) {
            devId2NameMap.put((String) map.get("zEndDeviceID"), (String) map.get("zEndDeviceName"));
        }

        attrs = "aEndDeviceID,aEndDeviceName";
        qryParas = new HashMap<>();
        qryParas.put("zEndDeviceID", devId);
        data = CommonInvUtils.getGPInv("L2Link", attrs, qryParas);
        for (Map<String, Object> map : data) {
            devId2NameMap.put((String) map.get("aEndDeviceID"), (String) map.get("aEndDeviceName"));
        }
        return devId2NameMap;
    }

    public Set<Dev> calcPTN2Nodeb(String nodebId, List<Dev> l2l3PTNs) {
        String attrs = "zEndDeviceID,zEndInterfaceName";
        Map<String, Object> qryParas = new HashMap<>();
        // Only the first IGPLink record is used. No interface id is passed on, so the PW trail
        // lookup is not narrowed by interface.
        qryParas.put("aEndDeviceID", Arrays.asList(nodebId));
        List<Map<String, Object>> data = CommonInvUtils.getGPInv("IGPLink",
                "zEndDeviceID,zEndInterfaceName", qryParas);
        if (data.isEmpty()) {
            Set<Dev> devs = new LinkedHashSet<>();
            devs.add(l2l3PTNs.get(0));
            LOGGER.error("cannot find ptn linked nodeb {}", nodebId);
            return devs;
        }
        return calcPTN2PTN((String) data.get(0).get("zEndDeviceID"), (String) data.get(0).get("zEndInterfaceName"),
                l2l3PTNs, null);
    }
}
