/*
 * Loads point-to-point link rows from a partitioned CSV dataset and groups them by network element
 * for the requested NE ids. getLinksGroupByNeId drives the work. getLinkByNeId hands each row to
 * parse, which files the link under each requested endpoint and puts unrequested endpoints into a
 * side set. That set then triggers a second read, whose groups are merged in. getOnDemand flattens
 * the groups into one map from interface id to link type to peer interface ids, and getLinkedNeIds
 * returns only the NE ids that have groups. getNoIfId, getIfIds and getNeId build, filter and
 * split the placeholder interface ids used when a row has none.
 */
package com.huawei.sqm.plugin.executor.inv;

import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.odae.plugin.hdfs.ReadCSVFun;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LinkMgr {
    private static final Logger LOGGER = LoggerFactory.getLogger(LinkMgr.class);
    /**
     * A row is parsed only when it has exactly this many columns, and the index constants below
     * point into such a row.
     */
    private static final int LINK_COL_LEN = 17;
    private static final int LINK_TYPE = 5;
    private static final int A_NE_ID_INDEX = 7;
    private static final int Z_NE_ID_INDEX = 8;
    private static final int A_INTERFACE_ID_INDEX = 11;
    private static final int Z_INTERFACE_ID_INDEX = 12;
    private static final int MAX_SIZE = 10_000;
    private static final String NO_IF = "noIf";
    private static final String SEPLITER = "_";
    /**
     * getNeId accepts an id only when splitting on the separator gives exactly this many parts.
     */
    private static final int IDS_LEN = 2;

    private LinkMgr() {}

    public static Map<String, Map<EnumLinkType, Set<String>>> getOnDemand(
            Map<String, String> hadoopConf, int partitionNumber, Set<String> neIds) {
        Map<String, NeLinks> neLinks = getLinksGroupByNeId(hadoopConf, partitionNumber, neIds);
        // Each NeLinks map is keyed by interface id, so flattening gives one entry per interface.
        // If two groups hold the same interface id, the first value met is kept and the clash is
        // logged.
        return neLinks.values().stream()
                .map(NeLinks::getLinks)
                .flatMap(map -> map.entrySet().stream())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (v1, v2) -> {
                    LOGGER.warn("Duplicated link, v1: {}, v2: {}", v1, v2);
                    return v1;
                }));
    }

    private static Map<String, NeLinks> getLinksGroupByNeId(
            Map<String, String> hadoopConf, int partitionNumber, Set<String> neIds) {
        Set<String> noPerfNeIds = new HashSet<>();
        Map<String, NeLinks> neLinks = getLinkByNeId(hadoopConf, partitionNumber, neIds, noPerfNeIds);
        // link peers outside the requested ids cause a second read over those peers
        if (!noPerfNeIds.isEmpty()) {
            // This result is merged into the first one. A fresh collector set is passed, so at most one
            // extra read happens.
            Map<String, NeLinks> merged = new HashMap<>(neLinks);
            // No key is overwritten here. The first map holds only ids from neIds, and the
            // collector only gets ids absent from neIds, so the keys of the second read never
            // overlap the first.
            merged.putAll(getLinkByNeId(hadoopConf, partitionNumber, noPerfNeIds, new HashSet<>()));
            neLinks = merged;
        }
        return neLinks;
    }

    private static Map<String, NeLinks> getLinkByNeId(
            Map<String, String> hadoopConf, int partitionNumber, Set<String> neIds, Set<String> noPerfNeIds) {
        try {
            // The row callback closes over both sets, so reading fills the result and also adds
            // unrequested endpoints to noPerfNeIds. A read failure surfaces as
            // IllegalStateException naming the folder.
            return HdfsReader.INSTANCE.readOnDemand(HdfsParam.<Map<String, NeLinks>>builder()
                    .folder("/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_POINT2POINTLINK/number_partition")
                    .fileName(".*.csv")
                    .solt("getLinksGroupByNeId")
                    .hadoopConf(hadoopConf)
                    .partitionNumber(partitionNumber)
                    .readStreamFun(inputStream -> ReadCSVFun.<HashMap<String, NeLinks>>read(inputStream, () -> new HashMap<>(MAX_SIZE),
                            (g, cols) -> parse(g, cols, neIds, noPerfNeIds)))
                    .build(), neIds);
        } catch (IOException e) {
            throw new IllegalStateException(MessageFormat.format(
                    "read {0} error", "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_POINT2POINTLINK/number_partition"));
        }
    }

    private static void parse(
            Map<String, NeLinks> neLinks, String[] cols, Set<String> neIds, Set<String> noPerfNeIds) {
        if (cols.length != LINK_COL_LEN) {
            LOGGER.warn("cols.len {} < {}", cols.length, LINK_COL_LEN);
            return;
        }
        // Each link is recorded from both ends. Example: A is n1 with interface i1, Z is n2 with a
        // null interface, and neIds is {n1}. Then n1 gets i1 -> {n2_noIf} under the row's type,
        // and n2 goes into noPerfNeIds.
        EnumLinkType linkType = EnumLinkType.of(cols[LINK_TYPE]);
        String aNeId = cols[A_NE_ID_INDEX];
        String aIfId = cols[A_INTERFACE_ID_INDEX];
        // A null interface column is replaced by the NE's placeholder id, so every link still has
        // both a key and a peer value.
        if (aIfId == null) {
            aIfId = getNoIfId(aNeId);
        }
        String zNeId = cols[Z_NE_ID_INDEX];
        String zIfId = cols[Z_INTERFACE_ID_INDEX];
        if (zIfId == null) {
            zIfId = getNoIfId(zNeId);
        }
        if (neIds.contains(aNeId)) {
            neLinks.computeIfAbsent(aNeId, k -> new NeLinks())
                    .add(linkType, aIfId, zIfId);
        } else {
            noPerfNeIds.add(aNeId);
        }
        if (neIds.contains(zNeId)) {
            neLinks.computeIfAbsent(zNeId, k -> new NeLinks())
                    .add(linkType, zIfId, aIfId);
        } else {
            noPerfNeIds.add(zNeId);
        }
    }

    /**
     * Example: ne1 becomes ne1_noIf.
     */
    public static String getNoIfId(final String neId) {
        return neId + SEPLITER + NO_IF;
    }

    /**
     * The result holds the NE ids that got at least one link, including peers picked up by the
     * second read.
     */
    public static Set<String> getLinkedNeIds(Map<String, String> hadoopConf, int partitionNumber, Set<String> neIds) {
        return getLinksGroupByNeId(hadoopConf, partitionNumber, neIds).keySet();
    }

    public static Set<String> getIfIds(final Map<String, Map<EnumLinkType, Set<String>>> linkMap) {
        // Drops every key that contains noIf anywhere. This removes the placeholders made by
        // getNoIfId and keeps the real interface ids.
        return linkMap.keySet().stream().filter(id -> !id.contains(NO_IF)).collect(Collectors.toSet());
    }

    public static Optional<String> getNeId(final String ifId) {
        // ne1_noIf gives ne1. An id with no underscore, or with two or more, gives empty.
        final String[] ids = ifId.split(SEPLITER);
        if (ids.length == IDS_LEN) {
            return Optional.of(ids[0]);
        }
        return Optional.empty();
    }

    /**
     * Holds the link index for one NE, built row by row by parse. Lombok supplies accessors,
     * equals, hashCode and toString over the single map.
     */
    @Getter
    @Setter
    @EqualsAndHashCode
    @ToString
    private static class NeLinks {

        /**
         * Maps this NE's interface id to link type to the set of peer interface ids. A peer
         * repeated for the same interface and type collapses in the set.
         */
        private Map<String, Map<EnumLinkType, Set<String>>> links =
                new ConcurrentHashMap<>();

        public NeLinks() {}

        /**
         * Creates the per-interface EnumMap and the per-type set on first use, so repeated rows
         * for one interface add up their peers.
         */
        public void add(EnumLinkType linkType, String currentNeIfId, String anotherNeIfId) {
            links.computeIfAbsent(currentNeIfId, k -> new EnumMap<>(EnumLinkType.class))
                    .computeIfAbsent(linkType, k -> new HashSet<>())
                    .add(anotherNeIfId);
        }
    }
}
