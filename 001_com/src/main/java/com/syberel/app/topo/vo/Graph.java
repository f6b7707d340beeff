/*
 * Finds, from one source device, the least-cost predecessor links of every reachable device, using
 * queue-based Bellman-Ford relaxation over a map from each device to its links. Each link listed
 * under a device leads to its Z-end device at a float cost. Equal-cost alternatives are all kept,
 * so a device may have several predecessor links, which GraphCache walks backwards to list every
 * shortest path.
 */
package com.syberel.app.topo.vo;

import com.huawei.sqm.app.network.Link;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>功能描述:</b> 图相关的类
 *
 */
public class Graph {
    private static final Logger LOGGER = LoggerFactory.getLogger(Graph.class);

    private final Map<String, List<Link>> devId2Links;

    public Graph(Map<String, List<Link>> devId2Links) {
        this.devId2Links = devId2Links;
    }

    public Map<String, Map<String, List<Link>>> buildShortestPath(String srcDevId) {
        // 带权最短距离
        Map<String, Float> bestMin = new HashMap<>();
        Queue<String> queue = new ArrayDeque<>();
        queue.add(srcDevId);
        bestMin.put(srcDevId, 0F);
        // A null or empty link map gives an empty result with no entry even for the source.
        if (MapUtils.isEmpty(devId2Links)) {
            LOGGER.error("dont have any igplink");
            return Collections.emptyMap();
        }
        Map<String, List<Link>> tmpPredMap = new HashMap<>();
        while (queue.size() > 0) {

            String node = queue.poll();
            List<Link> links = devId2Links.get(node);
            if (CollectionUtils.isEmpty(links)) {
                LOGGER.error("devID is {}, dont have any igpLink", node);
                continue;
            }
            for (Link temp : links) {
                String devID = temp.getZEndDeviceID();
                float cost = temp.getCost();
                // 标记无穷远
                bestMin.computeIfAbsent(devID, k -> Integer.MAX_VALUE * 1F);
                // A strictly cheaper route replaces the predecessor list with just this link and
                // requeues the device so its neighbours are relaxed again. For example, if B stood
                // at 5 and this route costs 3, B's list becomes this one link.
                if (bestMin.get(devID) > bestMin.get(node) + cost) {
                    bestMin.put(devID, bestMin.get(node) + cost);
                    List<Link> preLinks = new ArrayList<>(1);
                    preLinks.add(temp);
                    tmpPredMap.put(devID, preLinks);
                    if (!queue.contains(devID)) {
                        queue.add(devID);
                    }
                } else if (Math.abs(bestMin.get(devID) - (bestMin.get(node) + cost)) <= Float.MIN_VALUE) {
                    fillPreLinksMap(tmpPredMap, temp, devID);
                }
            }
        }
        // The source id wraps the predecessor map, giving the shape PathCache.updatePathCache
        // receives.
        Map<String, Map<String, List<Link>>> prePath = new ConcurrentHashMap<>();
        prePath.put(srcDevId, tmpPredMap);
        return prePath;
    }


    /**
     * 向pre记录填充
     * 
     */
    private static void fillPreLinksMap(Map<String, List<Link>> tmpPredMap, Link temp, String devID) {
        if (!Objects.isNull(tmpPredMap.get(devID))) {
            tmpPredMap.get(devID).add(temp);
        } else {
            List<Link> preLinks = new ArrayList<>(1);
            preLinks.add(temp);
            tmpPredMap.put(devID, preLinks);
        }
    }
}
