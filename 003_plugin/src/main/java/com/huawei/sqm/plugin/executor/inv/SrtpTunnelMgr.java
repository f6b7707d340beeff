/*
 * Loads the SRTP tunnel inventory from CSV files in a fixed HDFS folder into a map from IFIndex
 * (source NE id plus interface index) to tunnel id. getAll keeps every usable row, while
 * getOnDemandByIndex keeps only rows whose IFIndex is in the caller's set. Both build an HdfsParam
 * whose read function streams each CSV through ReadCSVFun into a ConcurrentHashMap, passing every
 * row to parseByIndex or parseByIndexOnDemand. Both of those first drop rows that invalid rejects
 * and then key the row by getIfIndex. An IOException from the reader becomes an
 * IllegalStateException naming the folder.
 */
package com.huawei.sqm.plugin.executor.inv;

import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.odae.plugin.hdfs.ReadCSVFun;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Srtp 隧道管理
 */
public final class SrtpTunnelMgr {

    private static final Logger LOGGER = LoggerFactory.getLogger(SrtpTunnelMgr.class);

    /**
     * Seven columns are required because the highest column read, the interface index, is at
     * position 6.
     */
    private static final int TUNNEL_COL_LEN = 7;

    private static final int ID_INDEX = 0;

    private static final int SRC_NE_ID_INDEX = 4;

    private static final int IF_INDEX_INDEX = 6;

    private static final int DEFAULT_SIZE = 10000;

    private SrtpTunnelMgr() {
    }

    /**
     * Returns the IFIndex-to-tunnel-id map restricted to indexSet; indexSet is also passed to
     * readOnDemand itself, and must not be null because its size is logged first.
     */
    public static Map<IFIndex, String> getOnDemandByIndex(
            Map<String, String> hadoopConf,
            int partitionNumber,
            Set<IFIndex> indexSet) {
        LOGGER.warn("Get tunnel Inv, demand size {}", indexSet.size());
        try {
            // The row filter closes over indexSet, so a row with an IFIndex outside the set never
            // enters the map, even if the file contains it.
            return HdfsReader.INSTANCE.readOnDemand(HdfsParam.<IFIndex, String, ConcurrentHashMap<IFIndex, String>>builder()
                            .folder("/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_TUNNEL/number_partition")
                            .fileName(".*.csv")
                            .hadoopConf(hadoopConf)
                            .partitionNumber(partitionNumber)
                            .solt("getOnDemandByTunnelIfIndex")
                            .readStreamFun(inputStream -> ReadCSVFun.<ConcurrentHashMap<IFIndex, String>>read(inputStream,
                                    () -> new ConcurrentHashMap<>(DEFAULT_SIZE),
                                    (map, cols) -> parseByIndexOnDemand(map, cols, indexSet)))
                            .build(),
                    indexSet);
        } catch (IOException e) {
            throw new IllegalStateException(MessageFormat.format("read {0} error",
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_TUNNEL/number_partition"));
        }
    }

    /**
     * 全量读取 srtp 隧道表，得到 IFIndex -> 隧道 id
     *
     * @return IFIndex -> 隧道 id
     */
    public static Map<IFIndex, String> getAll(
            Map<String, String> hadoopConf,
            int partitionNumber) {
        LOGGER.warn("Get all srtp tunnel Inv");
        try {
            // If read yields nothing, an empty map of the same initial capacity is returned
            // instead of null.
            return HdfsReader.INSTANCE.read(HdfsParam.<IFIndex, String, ConcurrentHashMap<IFIndex, String>>builder()
                            .folder("/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_TUNNEL/number_partition")
                            .fileName(".*.csv")
                            .hadoopConf(hadoopConf)
                            .partitionNumber(partitionNumber)
                            .solt("getAllSrtpTunnel")
                            .readStreamFun(inputStream -> ReadCSVFun.read(inputStream,
                                    () -> new ConcurrentHashMap<>(DEFAULT_SIZE),
                                    SrtpTunnelMgr::parseByIndex))
                            .build())
                    .orElseGet(() -> new ConcurrentHashMap<>(DEFAULT_SIZE));
        } catch (IOException e) {
            throw new IllegalStateException(MessageFormat.format("read {0} error",
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_TUNNEL/number_partition"));
        }
    }

    /**
     * 解析行
     *
     * @param map    结果集
     * @param cols   行
     */
    private static void parseByIndex(Map<IFIndex, String> map, String[] cols) {
        if (invalid(cols)) {
            return;
        }

        IFIndex ifIndex = getIfIndex(cols);
        map.put(ifIndex, cols[ID_INDEX]);
    }

    private static void parseByIndexOnDemand(Map<IFIndex, String> map, String[] cols, Set<IFIndex> indexSet) {
        if (invalid(cols)) {
            return;
        }

        IFIndex ifIndex = getIfIndex(cols);
        if (indexSet.contains(ifIndex)) {
            map.put(ifIndex, cols[ID_INDEX]);
        }
    }

    /**
     * Rejects rows with fewer than seven columns (logged at warn) or an empty interface-index
     * column, so getIfIndex can read columns 4 and 6 without going out of bounds.
     */
    private static boolean invalid(String[] cols) {
        if (cols.length < TUNNEL_COL_LEN) {
            LOGGER.warn("tunnel cols.len {} < {}", cols.length, TUNNEL_COL_LEN);
            return true;
        }

        String ifIndexStr = cols[IF_INDEX_INDEX];
        return StringUtils.isEmpty(ifIndexStr);
    }

    /**
     * Column 6 is parsed with Long.parseLong, so it must hold a decimal long; invalid checks only
     * that it is non-empty.
     */
    private static IFIndex getIfIndex(String[] cols) {
        return new IFIndex(cols[SRC_NE_ID_INDEX], Long.parseLong(cols[IF_INDEX_INDEX]));
    }
}
