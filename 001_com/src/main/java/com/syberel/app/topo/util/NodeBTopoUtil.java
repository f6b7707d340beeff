/*
 * Helpers for assembling NodeB path topology. invertLinkData swaps the two ends of link records,
 * and getFilterAttr names the link attributes to fetch. fillVrf2DevMap groups devices by port VRF,
 * and fillAllPaths chains path segments from separate domains into full paths. fillParamVoList
 * turns test maps into PathParamVo objects, and filtered matches such an object against source,
 * target and address.
 */
package com.syberel.app.topo.util;

import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.app.topo.vo.Dev;
import com.syberel.app.topo.vo.PathParamVo;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

public final class NodeBTopoUtil {
    private NodeBTopoUtil() {
    }

    /**
     * Swaps the A-end and Z-end values of the device ID, interface ID, device name and interface
     * name inside each map. The same map objects are then appended to headerEndLinks, so the
     * entries of dataToInvert are changed, not copied.
     */
    public static void invertLinkData(List<Map<String, Object>> headerEndLinks, List<Map<String, Object>> dataToInvert) {
        for (Map<String, Object> originData : dataToInvert) {
            Object originAEndDeviceId = originData.get("aEndDeviceID");
            Object originZEndDeviceId = originData.get("zEndDeviceID");
            originData.put("aEndDeviceID", originZEndDeviceId);
            originData.put("zEndDeviceID", originAEndDeviceId);
            Object originAEndInfId = originData.get("aEndInterfaceID");
            Object originZEndInfId = originData.get("zEndInterfaceID");
            originData.put("aEndInterfaceID", originZEndInfId);
            originData.put("zEndInterfaceID", originAEndInfId);
            Object originADeviceName = originData.get("aEndDeviceName");
            Object originZDeviceName = originData.get("zEndDeviceName");
            originData.put("aEndDeviceName", originZDeviceName);
            originData.put("zEndDeviceName", originADeviceName);
            Object originAEndInfName = originData.get("aEndInterfaceName");
            Object originZEndInfName = originData.get("zEndInterfaceName");
            originData.put("aEndInterfaceName", originZEndInfName);
            originData.put("zEndInterfaceName", originAEndInfName);
            headerEndLinks.add(originData);
        }

    }

    /**
     * Gives the comma-joined list "showName,uuid,dsrcID,aEndDeviceID,...,zEndInterfaceName" of
     * eleven attributes. It includes each A/Z field that invertLinkData swaps.
     */
    public static String getFilterAttr() {
        StringJoiner stringJoiner = new StringJoiner(",");
        return stringJoiner.add("showName").add("uuid").add("dsrcID").add("aEndDeviceID").add("zEndDeviceID").add("aEndInterfaceID").add("zEndInterfaceID").add("aEndDeviceName").add("zEndDeviceName").add("aEndInterfaceName").add("zEndInterfaceName").toString();
    }

    /**
     * Adds each device from the entry to vrf2Dev under its port VRF. When the VRF is empty, the
     * device's IP is used as the key instead.
     */
    public static void fillVrf2DevMap(Map<String, List<Dev>> vrf2Dev, Map.Entry<String, List<Dev>> entry) {
        List<Dev> temp = entry.getValue();
        if (!CollectionUtils.isEmpty(temp)) {
            for (Dev dev : temp) {
                String vrf = dev.getPortVrf();
                List<Dev> devs = new ArrayList<>(1);
                // 形如 "[vrf1,vrf2]" 的多 VRF 拆分为多个设备副本
                if (!StringUtils.isEmpty(vrf) && vrf.startsWith("[") && vrf.endsWith("]")) {
                    // The device is serialized once and read back for each VRF, so every copy is a
                    // separate object. A VRF of "[a, b]" gives two copies, with "a" and "b" after
                    // trimming.
                    String devStr = JsonUtil.toJson(dev);
                    String[] vrfArr = vrf.replace("[", "").replace("]", "").split(",");

                    for (String tmpVrf : vrfArr) {
                        Dev tmpDev = JsonUtil.fromJson(devStr, Dev.class);
                        tmpDev.setPortVrf(tmpVrf.trim());
                        devs.add(tmpDev);
                    }
                } else {
                    devs.add(dev);
                }

                for (Dev tmpDev : devs) {
                    String tmpVrf = tmpDev.getPortVrf();
                    if (StringUtils.isEmpty(tmpVrf)) {
                        tmpVrf = tmpDev.getIp();
                    }

                    List<Dev> vd = vrf2Dev.get(tmpVrf);
                    // A key whose existing list is empty gets a new list instead of being appended
                    // to.
                    if (CollectionUtils.isNotEmpty(vd)) {
                        vd.add(tmpDev);
                    } else {
                        vd = new LinkedList<>();
                        vd.add(tmpDev);
                        vrf2Dev.put(tmpVrf, vd);
                    }
                }
            }
        }
    }

    /**
     * Replaces allDev in place with every pairing of an existing path and a new segment, so 2
     * paths and 3 segments give 6. An empty allDev takes the segments as its starting paths, and
     * an empty singleDomainTopo leaves allDev unchanged.
     */
    public static void fillAllPaths(List<List<Dev>> allDev, List<List<Dev>> singleDomainTopo) {
        if (!CollectionUtils.isEmpty(singleDomainTopo)) {
            List<List<Dev>> allPaths = new LinkedList<>();
            if (!CollectionUtils.isEmpty(allDev)) {
                for (List<Dev> prePath : allDev) {
                    for (List<Dev> nextPath : singleDomainTopo) {
                        List<Dev> path = new LinkedList<>();
                        fillPath(prePath, nextPath, path);
                        allPaths.add(path);
                    }
                }

                allDev.clear();
                allDev.addAll(allPaths);
            } else {
                allDev.addAll(singleDomainTopo);
            }

        }
    }

    private static void fillPath(List<Dev> prePath, List<Dev> nextPath, List<Dev> path) {
        List<Dev> copyPrePath = new ArrayList<>(prePath);
        List<Dev> copyNextPath = new ArrayList<>(nextPath);
        // 前一段终点与后一段起点相同时去重
        if (!CollectionUtils.isEmpty(copyPrePath) && !CollectionUtils.isEmpty(copyNextPath) && copyPrePath.get(copyPrePath.size() - 1).equals(copyNextPath.get(0))) {
            copyPrePath.remove(copyPrePath.size() - 1);
        }

        path.addAll(copyPrePath);
        path.addAll(copyNextPath);
    }

    /**
     * Returns true only for a non-null object whose source and target device IDs equal the
     * arguments. The target IP must also equal targetAddress, unless targetAddress is null.
     */
    public static boolean filtered(PathParamVo pathParamVo, String srcDeviceId, String targetDeviceId, String targetAddress) {
        if (!Objects.nonNull(pathParamVo)) {
            return false;
        } else if (!pathParamVo.getSrcDevId().equals(srcDeviceId)) {
            return false;
        } else if (!pathParamVo.getTargetDevId().equals(targetDeviceId)) {
            return false;
        } else {
            return Objects.isNull(targetAddress) || pathParamVo.getTargetDevIp().equals(targetAddress);
        }
    }

    /**
     * Only Map elements are converted. Absent text values become "", and a device type is set only
     * when its string exactly names an enum constant. vrfName is cast, not converted, so it stays
     * null when absent.
     */
    public static void fillParamVoList(List<PathParamVo> nodebPathVos, List<?> tests) {
        for (Object test : tests) {
            if (test instanceof Map) {
                PathParamVo pathParamVo = new PathParamVo();
                Map<Object, Object> testMap = (Map) SQMCastUtils.castObject(test);
                pathParamVo.setSrcDevId(Objects.toString(testMap.get("srcDeviceId"), ""));
                pathParamVo.setSourceAddress(Objects.toString(testMap.get("sourceAddress"), ""));
                if (EnumUtils.isValidEnum(EnumProbeClass.class, Objects.toString(testMap.get("srcDeviceType"), ""))) {
                    pathParamVo.setSrcDeviceType(EnumProbeClass.valueOf(Objects.toString(testMap.get("srcDeviceType"), "")));
                }

                pathParamVo.setSrcDeviceIFName(Objects.toString(testMap.get("srcDeviceIFName"), ""));
                String vrfName = (String) SQMCastUtils.castObject(testMap.get("vrfName"));
                pathParamVo.setVrfName(vrfName);
                pathParamVo.setTargetDevIp(Objects.toString(testMap.get("targetAddress"), ""));
                pathParamVo.setTargetDevId(Objects.toString(testMap.get("targetDeviceId"), ""));
                if (EnumUtils.isValidEnum(EnumTargetDeviceType.class, Objects.toString(testMap.get("targetDeviceType"), ""))) {
                    pathParamVo.setTargetDevType(EnumTargetDeviceType.valueOf(Objects.toString(testMap.get("targetDeviceType"), "")));
                }

                pathParamVo.setTargetDeviceIfName(Objects.toString(testMap.get("targetDeviceIfName"), ""));
                nodebPathVos.add(pathParamVo);
            }
        }

    }
}
