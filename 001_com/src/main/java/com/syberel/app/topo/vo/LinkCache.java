/*
 * Loads IGP, IP and layer-2 link records from the inventory query into three static maps keyed by
 * A-end device ID, and serves a merged view of the IP and layer-2 maps. initLinks or
 * refreshDev4link fills the maps while holding the shared write lock, and getIpLinkL2Link reads
 * them under the read lock. Each loader clears its own map, converts each record with convertLink,
 * and stops once the three maps together exceed MAX_LINK_SIZE entries. IP and layer-2 links are
 * stored in both directions, so a device finds a link whichever end it is.
 */
package com.syberel.app.topo.vo;

import com.huawei.sqm.app.network.Link;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.util.CommonInvUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于应用缓存全网全部Link
 */
public final class LinkCache {

    /**
     * 以devid为Key的所有IGPLink
     */
    public static final Map<String, List<Link>> IGPLINK_DEVID_2_LINKS = new ConcurrentHashMap<>();

    /**
     * 以devid为Key的所有IPLink
     */
    public static final Map<String, Set<Link>> IPLINK_DEVID_2_LINKS = new ConcurrentHashMap<>();

    /**
     * 以devid为Key的所有L2Link
     */
    public static final Map<String, Set<Link>> L2LINK_DEVID_2_LINKS = new ConcurrentHashMap<>();

    /**
     * Cap on the combined entry count of all three maps; each loader stops adding records once the
     * total is above it.
     */
    private static final int MAX_LINK_SIZE = 200000;

    private static final Logger LOGGER = LoggerFactory.getLogger(LinkCache.class);

    /**
     * Loaders hold the write lock and getIpLinkL2Link holds the read lock, so a merge never
     * overlaps a clear-and-refill done through these methods.
     */
    private static final ReadWriteLock dev4linkbLock = new ReentrantReadWriteLock();

    private LinkCache() {
    }

    /**
     * Re-sums every device entry of all three maps on each call, so each loader recounts
     * everything before every record it adds.
     */
    private boolean isOverMaxValue() {
        int igplinkCount = getIgplinkSize();
        int iplinkCount = getIplinkSize();
        int l2linkCount = getL2linkSize();
        return igplinkCount + iplinkCount + l2linkCount > MAX_LINK_SIZE;
    }

    /**
     * An empty map yields 0 through orElse rather than an empty result.
     */
    private Integer getL2linkSize() {
        return LinkCache.L2LINK_DEVID_2_LINKS.values().stream().map(Set::size).reduce(Integer::sum).orElse(0);
    }

    private Integer getIplinkSize() {
        return LinkCache.IPLINK_DEVID_2_LINKS.values().stream().map(Set::size).reduce(Integer::sum).orElse(0);
    }

    private Integer getIgplinkSize() {
        return LinkCache.IGPLINK_DEVID_2_LINKS.values().stream().map(List::size).reduce(Integer::sum).orElse(0);
    }

    public void initLinks() {
        // One worker thread runs the three loads one after another in submission order, so IGP
        // links take their share of the shared cap before IP and layer-2 links. The call returns
        // without waiting for the loads to finish.
        ExecutorService executorService = SQMExecutors.newFixedThreadPool(1, "bts_flow_analysis_cache_links");
        executorService.execute(() -> runWithWriteLock(this::cacheIgpLinks));
        executorService.execute(() -> runWithWriteLock(this::cacheIpLinks));
        executorService.execute(() -> runWithWriteLock(this::cacheL2Links));
    }

    private void runWithWriteLock(Runnable task) {
        Lock writeLock = dev4linkbLock.writeLock();
        writeLock.lock();
        try {
            task.run();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * ip及l2link生成map
     */
    public static Map<String, List<Link>> getIpLinkL2Link() {
        LOGGER.warn("IPLINK_DEVID_2_LINKS size {}", IPLINK_DEVID_2_LINKS.size());
        LOGGER.warn("L2LINK_DEVID_2_LINKS size {}", L2LINK_DEVID_2_LINKS.size());
        // Each device's first set is copied, so the addAll calls below never change the cached
        // sets. A link found in both maps for one device collapses into one entry through Link's
        // equals and hashCode.
        Map<String, Set<Link>> dev2LinkSet = new HashMap<>();
        Lock readLock = dev4linkbLock.readLock();
        readLock.lock();
        try {
            for (Map.Entry<String, Set<Link>> entry : IPLINK_DEVID_2_LINKS.entrySet()) {
                Set<Link> links = entry.getValue();
                // dev2LinkSet starts empty and map keys are unique, so every key in this loop
                // takes the first branch; merging happens only in the second loop.
                if (!dev2LinkSet.containsKey(entry.getKey())) {
                    dev2LinkSet.put(entry.getKey(), new HashSet<>(links));
                } else {
                    dev2LinkSet.get(entry.getKey()).addAll(links);
                }

            }
            for (Map.Entry<String, Set<Link>> entry : L2LINK_DEVID_2_LINKS.entrySet()) {
                Set<Link> links = entry.getValue();
                // A device with both IP and layer-2 links gets its layer-2 links added to the copy
                // made in the loop above.
                if (!dev2LinkSet.containsKey(entry.getKey())) {
                    dev2LinkSet.put(entry.getKey(), new HashSet<>(links));
                } else {
                    dev2LinkSet.get(entry.getKey()).addAll(links);
                }
            }
        } finally {
            readLock.unlock();
        }
        // values().size() counts devices, not links.
        LOGGER.warn("dev2LinkSet size {}", dev2LinkSet.values().size());
        // The sets are turned into lists after the lock is released, because only private copies
        // are touched from here on.
        Map<String, List<Link>> dev2LinkMap = new HashMap<>();
        for (Map.Entry<String, Set<Link>> entry : dev2LinkSet.entrySet()) {
            dev2LinkMap.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        LOGGER.warn("dev2LinkMap size {}",
            dev2LinkMap.values().stream().map(List::size).reduce(Integer::sum).orElse(0));

        return dev2LinkMap;
    }

    private void cacheIgpLinks() {
        LOGGER.warn("begin to cache igplinks");
        // Only this map is cleared, so the cap check counts the IP and layer-2 maps as they stand
        // plus the IGP links added so far. Under initLinks those two maps still hold earlier
        // contents: with 150000 IP and 50001 layer-2 entries the total is 200001, and no IGP link
        // is cached.
        IGPLINK_DEVID_2_LINKS.clear();
        String atrr
            = "showName,uuid,aEndDeviceID,zEndDeviceID,aEndInterfaceID,zEndInterfaceID,aEndDeviceName,zEndDeviceName,aEndInterfaceName,zEndInterfaceName,cost";
        Map<String, Object> queryParam = new HashMap<>();
        // Only the IGP query asks for cost, which convertLink parses for this type alone.
        List<Map<String, Object>> links = CommonInvUtils.getGPInv("IGPLink", atrr, queryParam);
        LOGGER.warn("igp links size {}", links.size());
        for (Map<String, Object> linkMap : links) {
            if (isOverMaxValue()) {
                LOGGER.warn("link exceed the max limit {}", MAX_LINK_SIZE);
                break;
            }
            // A record without aEndDeviceID is filed under the empty-string key. IGP links are
            // kept only in the A-to-Z direction, and the list keeps duplicate records.
            String start = Objects.toString(linkMap.get("aEndDeviceID"), "");
            List<Link> temp = IGPLINK_DEVID_2_LINKS.get(start);
            if (null == temp) {
                temp = new ArrayList<>();
                temp.add(convertLink(linkMap, EnumLinkType.IGPLINK));
                IGPLINK_DEVID_2_LINKS.put(start, temp);
            } else {
                temp.add(convertLink(linkMap, EnumLinkType.IGPLINK));
            }
        }
        LOGGER.warn("complete to cache igplinks {}", getIgplinkSize());
    }

    private void cacheIpLinks() {
        LOGGER.warn("begin to cache iplinks");
        IPLINK_DEVID_2_LINKS.clear();
        String atrr
            = "showName,uuid,aEndDeviceID,zEndDeviceID,aEndInterfaceID,zEndInterfaceID,aEndDeviceName,zEndDeviceName,aEndInterfaceName,zEndInterfaceName";
        Map<String, Object> queryParam = new HashMap<>();
        List<Map<String, Object>> links = CommonInvUtils.getGPInv("IPLink", atrr, queryParam);
        LOGGER.warn("ip links size {}", links.size());
        for (Map<String, Object> linkMap : links) {
            if (isOverMaxValue()) {
                LOGGER.warn("link exceed the max limit {}", MAX_LINK_SIZE);
                break;
            }
            // Each record yields a link and its mirror, so one record adds up to two entries,
            // under its A-end and its Z-end device. A device that appears only as the Z end still
            // finds the link from its own side.
            Link link = convertLink(linkMap, EnumLinkType.IPLINK);
            Link reverseLink = reverseLink(link);
            fillLinkMap(IPLINK_DEVID_2_LINKS, link, link.getAEndDeviceID());
            fillLinkMap(IPLINK_DEVID_2_LINKS, reverseLink, reverseLink.getAEndDeviceID());
        }
        LOGGER.warn("complete to cache iplinks {}", getIplinkSize());
    }

    private void cacheL2Links() {
        LOGGER.warn("begin to cache l2links");
        L2LINK_DEVID_2_LINKS.clear();
        String atrr
            = "showName,uuid,aEndDeviceID,zEndDeviceID,aEndInterfaceID,zEndInterfaceID,aEndDeviceName,zEndDeviceName,aEndInterfaceName,zEndInterfaceName";
        Map<String, Object> queryParam = new HashMap<>();
        List<Map<String, Object>> links = CommonInvUtils.getGPInv("L2Link", atrr, queryParam);
        LOGGER.warn("l2 links size {}", links.size());
        for (Map<String, Object> linkMap : links) {
            if (isOverMaxValue()) {
                LOGGER.warn("link exceed the max limit {}", MAX_LINK_SIZE);
                break;
            }
            Link link = convertLink(linkMap, EnumLinkType.L2LINK);
            Link reverseLink = reverseLink(link);
            fillLinkMap(L2LINK_DEVID_2_LINKS, link, link.getAEndDeviceID());
            fillLinkMap(L2LINK_DEVID_2_LINKS, reverseLink, reverseLink.getAEndDeviceID());

        }
        LOGGER.warn("complete to cache l2links {}", getL2linkSize());
    }

    /**
     * Creates a one-element set the first time a start device is seen. Links that are equal to one
     * already in the set are dropped.
     */
    private void fillLinkMap(Map<String, Set<Link>> linkMap, Link link, String start) {
        Set<Link> temp = linkMap.get(start);
        if (null == temp) {
            temp = new HashSet<>(1);
            temp.add(link);
            linkMap.putIfAbsent(start, temp);
        } else {
            temp.add(link);
        }
    }

    /**
     * Swaps the A-end and Z-end device and interface fields and keeps the cost and link type. Like
     * convertLink, it leaves uuid and show name unset.
     */
    private static Link reverseLink(Link link) {
        Link reverseLink = new Link();
        reverseLink.setCost(link.getCost());
        reverseLink.setAEndDeviceID(link.getZEndDeviceID());
        reverseLink.setAEndDeviceName(link.getZEndDeviceName());
        reverseLink.setAEndInterfaceID(link.getZEndInterfaceID());
        reverseLink.setAEndInterfaceName(link.getZEndInterfaceName());
        reverseLink.setZEndDeviceID(link.getAEndDeviceID());
        reverseLink.setZEndDeviceName(link.getAEndDeviceName());
        reverseLink.setZEndInterfaceID(link.getAEndInterfaceID());
        reverseLink.setZEndInterfaceName(link.getAEndInterfaceName());
        reverseLink.setLinkType(link.getLinkType());
        return reverseLink;
    }

    /**
     * Missing attributes become empty strings, so none of the end fields set here is null.
     */
    private Link convertLink(Map<String, Object> linkMap, EnumLinkType linkType) {
        Link link = new Link();
        link.setLinkType(linkType);
        link.setAEndDeviceID(Objects.toString(linkMap.get("aEndDeviceID"), ""));
        link.setAEndDeviceName(Objects.toString(linkMap.get("aEndDeviceName"), ""));
        link.setAEndInterfaceID(Objects.toString(linkMap.get("aEndInterfaceID"), ""));
        link.setAEndInterfaceName(Objects.toString(linkMap.get("aEndInterfaceName"), ""));
        link.setZEndDeviceID(Objects.toString(linkMap.get("zEndDeviceID"), ""));
        link.setZEndDeviceName(Objects.toString(linkMap.get("zEndDeviceName"), ""));
        link.setZEndInterfaceID(Objects.toString(linkMap.get("zEndInterfaceID"), ""));
        link.setZEndInterfaceName(Objects.toString(linkMap.get("zEndInterfaceName"), ""));
        switch (linkType) {
            case IGPLINK:
                String cos = Objects.toString(linkMap.get("cost"), "");
                // The IGP cost falls back to 10 when the attribute is empty or not a number: "5"
                // gives 5.0, while "" or "abc" gives 10.0.
                float cost = 10F;
                try {
                    if (StringUtils.isNotEmpty(cos)) {
                        cost = Float.parseFloat(cos);
                    }
                } catch (NumberFormatException e) {
                    LOGGER.warn("convert cost value to float failed!");
                }
                link.setCost(cost);
                break;
            case IPLINK:
            case L2LINK:
                // IP and layer-2 links get a fixed cost of 1.
                link.setCost(1F);
                break;
            default:
                link.setCost(1F);
                break;
        }
        return link;
    }

    /**
     * Clears all three maps before reloading, so each loader's cap check starts from an empty
     * total. The loads run on the calling thread under one write lock, and getIpLinkL2Link blocks
     * until all three finish.
     */
    public void refreshDev4link() {
        Lock writeLock = this.dev4linkbLock.writeLock();
        writeLock.lock();
        try {
            IGPLINK_DEVID_2_LINKS.clear();
            IPLINK_DEVID_2_LINKS.clear();
            L2LINK_DEVID_2_LINKS.clear();
            cacheIgpLinks();
            cacheIpLinks();
            cacheL2Links();
        } finally {
            writeLock.unlock();
        }
    }

}
