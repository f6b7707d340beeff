/*
 * Lists every equal-cost shortest path between two devices as lists of Dev hops. The source's
 * predecessor-link map comes from PathCache, and Graph builds and stores it there when it is
 * absent. A recursive depth-first search then walks predecessor links backwards from the target.
 * Search state travels in a small map, and a branch stops beyond 50 levels or once more paths than
 * the limit are collected.
 */
package com.syberel.app.topo.vo;

import com.huawei.sqm.app.network.Link;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final public class GraphCache {

    private static final Logger LOGGER = LoggerFactory.getLogger(GraphCache.class);

    private static final int MAX_DFS_DEPTH = 50;

    private static final int TEN = 10;

    private GraphCache() {

    }

    /**
     * 获取从指导设备到点
     * 
     * @param srcDevId 源节点
     * @param targetDevId 目的节点
     * @param maxPathCount dfs优化的条件
     * @param pathType 获取的是哪一个
     */
    public static List<List<Dev>> getShortPathBySpfa(String srcDevId, String targetDevId, Integer maxPathCount,
        EnumPathType pathType) {
        Map<String, List<Link>> tmpPredMap = PathCache.getPathCache(pathType, srcDevId);
        initShortestPath(srcDevId, pathType, tmpPredMap);
        // Read again because initShortestPath stores the freshly built result in PathCache instead
        // of returning it.
        tmpPredMap = PathCache.getPathCache(pathType, srcDevId);
        LOGGER.info("srcDevId: {},targetDevId:{},preLinks:{}",
            new Object[] {srcDevId, targetDevId, JsonUtil.toJson(tmpPredMap)});
        // 根据条件进行过滤
        Map<String, Object> inMapInfo = new HashMap<>(1);
        // dfs overwrites targetDevId and depth on each step back, but every loop iteration
        // rewrites them before recursing, so values left by deeper calls are never read.
        inMapInfo.put("depth", 0);
        inMapInfo.put("srcDevId", srcDevId);
        inMapInfo.put("targetDevId", targetDevId);
        inMapInfo.put("maxPathCount", maxPathCount);
        List<List<Dev>> allEqualLinks = new LinkedList<>();
        LOGGER.warn("begin to calc the path!");
        // An empty predecessor map, such as for a source with no links, yields an empty list.
        if (MapUtils.isEmpty(tmpPredMap)) {
            LOGGER.warn("get ne previous links empty!");
            return allEqualLinks;
        }
        List<Dev> path = new LinkedList<>();
        Map<String, Dev> devs = new HashMap<>(1);
        // 深度优先，获取所有从指定设备点到另一个指定设备点的所有路径
        dfs(allEqualLinks, path, devs, tmpPredMap, inMapInfo);
        LOGGER.info("get paths:{}", JsonUtil.toJson(allEqualLinks));
        return allEqualLinks;
    }

    private static void initShortestPath(String srcDevId, EnumPathType pathType,
        Map<String, List<Link>> tmpPredMap) {
        if (MapUtils.isEmpty(tmpPredMap)) {
            switch (pathType) {
                case IGPLINK_PATH:
                    PathCache.updatePathCache(pathType,
                        new Graph(LinkCache.IGPLINK_DEVID_2_LINKS).buildShortestPath(srcDevId));
                    break;
                case IPLINK_L2LINK_PATH:
                    PathCache.updatePathCache(
                        pathType, new Graph(LinkCache.getIpLinkL2Link()).buildShortestPath(srcDevId));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 从devId2PreLinksMap的前端节点向后迭代，迭代的期间记录前向节点
     * 
     * @param allEqualLinks 所有的路径
     * @param path 开始记录从某个点开始记录下来的所有的路径
     * @param devs 设备集合
     * @param dev2PreLinksMap 前置路由器
     * @param inMapInfo 相关参数
     */
    private static void dfs(List<List<Dev>> allEqualLinks, List<Dev> path, Map<String, Dev> devs,
        Map<String, List<Link>> dev2PreLinksMap, Map<String, Object> inMapInfo) {
        // 查询深度
        int depth = Integer.parseInt(Objects.toString(inMapInfo.get("depth"), "0"));
        if (checkPamam(allEqualLinks, inMapInfo, depth)) {
            return;
        }
        String srcDevId = Objects.toString(inMapInfo.get("srcDevId"), "");
        String targetDevId = Objects.toString(inMapInfo.get("targetDevId"), "");
        // 移动到头
        if (srcDevId.equals(targetDevId)) {
            String pathStr = JsonUtil.toJson(path);
            List<Dev> onePath =
                (List<Dev>) JsonUtil.fromJson(pathStr, "{0}<{1}>", new Class[] {List.class, Dev.class});
            Dev srcDev = devs.get(srcDevId);
            // The source is normally in devs as the A end of the last link walked. When source and
            // target are the same device, devs is still empty, so a bare Dev is made.
            if (srcDev == null) {
                srcDev = new Dev(srcDevId, null, "NE");
            }
            onePath.add(0, srcDev);
            allEqualLinks.add(onePath);
            return;
        }
        // These are the links ending at the current target; if there are none, no shortest route
        // reaches it and this branch ends.
        List<Link> preLinks = dev2PreLinksMap.get(targetDevId);
        if (CollectionUtils.isEmpty(preLinks)) {
            return;
        }
        for (Link preLink : preLinks) {
            // A Dev already known for the Z end is renamed and given this link's entry port, so it
            // reflects the link most recently walked into it.
            Dev temp = devs.get(preLink.getZEndDeviceID());
            if (!Objects.isNull(temp)) {
                temp.setName(preLink.getZEndDeviceName());
                temp.setInPortId(preLink.getZEndInterfaceID());
                temp.setInPortName(preLink.getZEndInterfaceName());
            } else {
                temp = new Dev(preLink.getZEndDeviceID(), preLink.getZEndDeviceName(), "NE");
                temp.setInPortId(preLink.getZEndInterfaceID());
                temp.setInPortName(preLink.getZEndInterfaceName());
                devs.put(Objects.toString(preLink.getZEndDeviceID(), ""), temp);
            }
            String uuid = preLink.getAEndDeviceID();
            Dev dev = new Dev(uuid, preLink.getAEndDeviceName(), "NE");
            dev.setOutPortId(preLink.getAEndInterfaceID());
            dev.setOutPortName(preLink.getAEndInterfaceName());
            devs.put(uuid, dev);
            // Dev equality is by uuid, so an A end already on the path is skipped and a loop in
            // the predecessor links cannot recurse forever.
            if (!path.contains(dev)) {
                // Prepending keeps the list ordered from the source side to the target, and
                // removing after the call restores path for the next predecessor.
                path.add(0, temp);
                inMapInfo.put("targetDevId", uuid);
                inMapInfo.put("depth", depth + 1);
                dfs(allEqualLinks, path, devs, dev2PreLinksMap, inMapInfo);
                path.remove(0);
            }
        }
    }

    private static boolean checkPamam(List<List<Dev>> allEqualLinks, Map<String, Object> inMapInfo, int depth) {
        if (depth > MAX_DFS_DEPTH) {
            return true;
        }
        // The limit defaults to 10 when it is missing or not all digits. The test is size > limit
        // and runs only on entry, so up to limit + 1 paths are collected, for example 11 with the
        // default.
        int maxPathCount = TEN;
        if (StringUtils.isNumeric(Objects.toString(inMapInfo.get("maxPathCount")))) {
            maxPathCount = Integer.parseInt(Objects.toString(inMapInfo.get("maxPathCount"), String.valueOf(TEN)));
        }
        return !CollectionUtils.isEmpty(allEqualLinks) && allEqualLinks.size() > maxPathCount;
    }

}
