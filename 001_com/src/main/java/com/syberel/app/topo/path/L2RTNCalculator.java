/*
 * Finds a device path toward a CX device by depth-first search over IGP, L2 and radio links,
 * followed in both directions, from a start device or from the device a NodeB links to. The
 * recursion stops at the first device that has the CX as a direct neighbour. As the calls unwind,
 * each device on that branch is appended, so the set runs from the device next to the CX back to
 * the start device, without the CX itself. Devices appended after the first get their in-port from
 * the peer interface recorded when they were found as neighbours.
 */
package com.syberel.app.topo.path;

import com.huawei.sqm.util.CommonInvUtils;
import com.syberel.app.topo.vo.Dev;
import com.syberel.app.topo.vo.EnumLinkType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * L2域RTN设备到L2域CX设备的拓扑连通路径
 * L2域RTN设备到L2域NodeB的拓扑连通路径
 */
public class L2RTNCalculator {
    private static final Logger LOGGER = LoggerFactory.getLogger(L2RTNCalculator.class);

    /**
     * These are attribute names used both as query keys and to read link records.
     */
    private static String aEndDeviceID = "aEndDeviceID";

    private static String zEndDeviceID = "zEndDeviceID";

    public L2RTNCalculator() {
    }

    /**
     * The start device's own id is passed as the previous id, so links back to itself are ignored.
     */
    public Set<Dev> calcCx2RTN(String cxId, String rtnId, String outIfName) {
        Set<Dev> rtnDevs = new LinkedHashSet<>();
        calcCx2RTN(cxId, TopoUtils.findDevByDevIdAndOutIf(rtnId, outIfName), rtnId,
                rtnDevs);
        return rtnDevs;
    }

    private void calcCx2RTN(String cxId, Dev rtn, String preRtnId, Set<Dev> rtnDevs) {
        calcCx2RTN(cxId, rtn, preRtnId, rtnDevs, new HashSet<String>());
    }

    private void calcCx2RTN(String cxId, Dev rtn, String preRtnId, Set<Dev> rtnDevs, Set<String> visited) {
        if (!visited.add(rtn.getUuid())) {
            return;
        }
        Map<String, Dev> devs = getLinkedDevs(rtn);
        // The device just came from is excluded, and a device already visited ends the branch,
        // so a loop of devices is not walked again.
        devs.remove(preRtnId);
        if (devs.containsKey(cxId)) {
            rtnDevs.add(rtn);
            // 补充节点入端口信息
            fillInIf(rtn, rtnDevs);
            return;
        }
        for (Map.Entry<String, Dev> entry : devs.entrySet()) {
            int oldSize = rtnDevs.size();
            calcCx2RTN(cxId, entry.getValue(), rtn.getUuid(), rtnDevs, visited);
            // A larger set means the recursive call reached the CX, so this device lies on the
            // path. Later neighbours are not tried, which gives the first path found rather than
            // the shortest.
            if (rtnDevs.size() > oldSize) {
                rtnDevs.add(rtn);
                // 补充节点入端口信息
                fillInIf(rtn, rtnDevs);
                break;
            }
        }
    }

    /**
     * pre only checks that another device is already in the set, so the device next to the CX,
     * added first, gets no in-port. A missing peer interface id or interface record leaves the
     * device unchanged.
     */
    private void fillInIf(Dev rtn, Set<Dev> rtnDevs) {
        // 路径中存在其他节点时，按对端端口补充入端口信息
        Dev pre = null;
        for (Dev dev : rtnDevs) {
            if (!StringUtils.equals(dev.getUuid(), rtn.getUuid())) {
                pre = dev;
            }
        }
        if (pre == null) {
            return;
        }
        String ifId = rtn.getPeerIfId();
        if (StringUtils.isEmpty(ifId)) {
            return;
        }
        Map<String, Object> ifMap = TopoUtils.findNeIfByIfId(ifId);
        if (ifMap == null) {
            return;
        }
        rtn.setInPortId((String) ifMap.get("uuid")).setInPortName((String) ifMap.get("showName"));
        rtn.setInLinkType(EnumLinkType.RADIOLINK);
    }

    /**
     * Only the first IGPLink record with the NodeB at the A end is used. If there is none, an
     * empty set is returned.
     */
    public Set<Dev> calcCX2Nodeb(String cxId, String nodebId) {
        String attrs = "zEndDeviceID,zEndInterfaceName";
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put(aEndDeviceID, Arrays.asList(nodebId));
        List<Map<String, Object>> data = CommonInvUtils.getGPInv("IGPLink",
                "zEndDeviceID,zEndInterfaceName", qryParas);
        if (data.isEmpty()) {
            LOGGER.error("cannot find rtn linked nodeb {}", nodebId);
            return new HashSet<Dev>();
        }
        String rtnId = (String) data.get(0).get(zEndDeviceID);
        String outIfName = (String) data.get(0).get("zEndInterfaceName");
        return calcCx2RTN(cxId, rtnId, outIfName);
    }

    /**
     * Returns the Z-end neighbours of links whose A end is rtn, each tagged with the A-side
     * interface as its peer and an outgoing radio link type. Records whose device cannot be
     * resolved are skipped.
     */
    private Map<String, Dev> findZEndDevs(String linkName, Dev rtn) {
        Map<String, Dev> devs = new HashMap<>();
        String attrs = "zEndDeviceID,zEndDeviceName,zEndInterfaceName,zEndInterfaceID,aEndInterfaceName,aEndInterfaceID";
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put(aEndDeviceID, Arrays.asList(rtn.getUuid()));
        List<Map<String, Object>> data = CommonInvUtils.getGPInv(linkName, attrs, qryParas);
        for (Map<String, Object> map : data) {
            Dev dev = TopoUtils.findDevByDevIdAndOutIf((String) map.get(zEndDeviceID), (String) map.get("zEndInterfaceID"));
            if (dev == null) {
                continue;
            }
            dev.setPeerIfId((String) map.get("aEndInterfaceID")).setPeerIfName((String) map.get("aEndInterfaceName"));
            dev.setOutLinkType(EnumLinkType.RADIOLINK);
            devs.put((String) map.get(zEndDeviceID), dev);
        }
        return devs;
    }

    /**
     * Mirrors findZEndDevs for links where rtn is the Z end, but these neighbours get no out-link
     * type.
     */
    private Map<String, Dev> findAEndDevs(String linkName, Dev rtn) {
        Map<String, Dev> devs = new HashMap<>();
        String attrs = "aEndDeviceID,aEndDeviceName,aEndInterfaceName,aEndInterfaceID,zEndInterfaceName,zEndInterfaceID";
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put(zEndDeviceID, Arrays.asList(rtn.getUuid()));
        List<Map<String, Object>> data = CommonInvUtils.getGPInv(linkName, attrs, qryParas);
        for (Map<String, Object> map : data) {
            Dev dev = TopoUtils.findDevByDevIdAndOutIf((String) map.get(aEndDeviceID), (String) map.get("aEndInterfaceID"));
            if (dev == null) {
                continue;
            }
            dev.setPeerIfId((String) map.get("zEndInterfaceID")).setPeerIfName((String) map.get("zEndInterfaceName"));
            devs.put((String) map.get(aEndDeviceID), dev);
        }
        return devs;
    }

    /**
     * A device found by several queries keeps the entry from the last putAll. Entries from
     * findAEndDevs therefore replace those from findZEndDevs, and within each side RadioLink
     * replaces L2Link, which replaces IGPLink.
     */
    private Map<String, Dev> getLinkedDevs(Dev rtn) {
        Map<String, Dev> devs = new HashMap<>();
        devs.putAll(findZEndDevs("IGPLink", rtn));
        devs.putAll(findZEndDevs("L2Link", rtn));
        devs.putAll(findZEndDevs("RadioLink", rtn));
        devs.putAll(findAEndDevs("IGPLink", rtn));
        devs.putAll(findAEndDevs("L2Link", rtn));
        devs.putAll(findAEndDevs("RadioLink", rtn));
        return devs;
    }
}
