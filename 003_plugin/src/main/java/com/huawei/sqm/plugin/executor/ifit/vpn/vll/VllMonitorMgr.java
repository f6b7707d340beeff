/*
 * Loads the VLL monitor inventory from CSV files in a fixed dataset folder and indexes it by
 * endpoint. getOnDemand passes the requested keys, Hadoop configuration and partition count to the
 * HDFS reader, which parses rows with parse into a ConcurrentHashMap. Each row yields up to four
 * endpoint keys, two source and two destination. All of them point to one value holding the VPN
 * id, VPN name and original measure mode.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vll;

import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.odae.plugin.hdfs.ReadCSVFun;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Vll Monitor对象管理器
 */
public final class VllMonitorMgr {
    private static final Logger LOGGER = LoggerFactory.getLogger(VllMonitorMgr.class);

    /**
     * Rows need 17 columns because the highest index read is VPN_NAME_INDEX (16); shorter rows are
     * skipped.
     */
    private static final int COL_LEN = 17;

    private static final int VPN_ID_INDEX = 0;
    private static final int ORIGIN_MEASURE_MODE_INDEX = 1;
    private static final int VPN_NAME_INDEX = 16;
    private static final int SRC_NODE1_ID_INDEX = 4;
    private static final int SRC_NODE2_ID_INDEX = 5;
    private static final int DST_NODE1_ID_INDEX = 6;
    private static final int DST_NODE2_ID_INDEX = 7;

    private static final int SRC_NODE1_IF_RSS_UUID_INDEX = 8;
    private static final int SRC_NODE2_IF_RSS_UUID_INDEX = 9;
    private static final int DST_NODE1_IF_RSS_UUID_INDEX = 10;
    private static final int DST_NODE2_IF_RSS_UUID_INDEX = 11;
    private static final int SRC_NODE1_IF_NATIVE_NAME_INDEX = 12;
    private static final int SRC_NODE2_IF_NATIVE_NAME_INDEX = 13;
    private static final int DST_NODE1_IF_NATIVE_NAME_INDEX = 14;
    private static final int DST_NODE2_IF_NATIVE_NAME_INDEX = 15;

    private static final int DEFAULT_CAPACITY = 10000;

    private VllMonitorMgr() {
    }

    /**
     * getOnDemand
     *
     * @param hadoopConf      hadoopConf
     * @param partitionNumber partitionNumber
     * @param keys            keys
     * @return map
     */
    public static Map<VllMonitorKey, VllMonitorValue> getOnDemand(Map<String, String> hadoopConf, int partitionNumber,
        Set<VllMonitorKey> keys) {
        // Every .csv file in the folder is parsed into a ConcurrentHashMap.
        try {
            return HdfsReader.INSTANCE.readOnDemand(HdfsParam.builder()
                .folder("/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_VLL_MONITOR/default")
                .fileName(".*.csv").hadoopConf(hadoopConf).partitionNumber(partitionNumber)
                .readStreamFun(
                    inputStream -> ReadCSVFun.<ConcurrentHashMap<VllMonitorKey, VllMonitorValue>>read(inputStream,
                        () -> new ConcurrentHashMap<>(DEFAULT_CAPACITY), (map, cols) -> parse(map, cols, keys)))
                .build(), keys);
        } catch (IOException e) {
            // An IOException is rethrown as an unchecked IllegalStateException whose message names
            // the folder.
            throw new IllegalStateException(MessageFormat.format("read {0} error",
                "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_VLL_MONITOR/default"));
        }
    }

    private static void parse(Map<VllMonitorKey, VllMonitorValue> map, String[] cols, Set<VllMonitorKey> keys) {
        if (cols.length < COL_LEN) {
            LOGGER.warn("cols.len {} < {}", cols.length, COL_LEN);
            return;
        }
        // keys only gates parsing here. A null or empty set skips every row and logs a warning for
        // each one, so the result has no entries. A non-empty set does not filter which rows are
        // stored.
        if (CollectionUtils.isEmpty(keys)) {
            LOGGER.warn("VllMonitorKey set is empty, no need to parse.");
            return;
        }
        // The set drops endpoints whose keys are equal. Keys built here leave srcIfIndex at 0, so
        // equality comes down to node id and interface UUID. Example: if cols[4] and cols[6] are
        // both 11 and cols[8] and cols[10] are both u1, only three keys are stored.
        Set<VllMonitorKey> vllMonitorKeys = new HashSet<>();
        vllMonitorKeys.add(new VllMonitorKey().setSrcNodeId(cols[SRC_NODE1_ID_INDEX])
            .setSrcIfRssUuid(cols[SRC_NODE1_IF_RSS_UUID_INDEX])
            .setSrcIfNativeName(cols[SRC_NODE1_IF_NATIVE_NAME_INDEX]));

        vllMonitorKeys.add(new VllMonitorKey().setSrcNodeId(cols[SRC_NODE2_ID_INDEX])
            .setSrcIfRssUuid(cols[SRC_NODE2_IF_RSS_UUID_INDEX])
            .setSrcIfNativeName(cols[SRC_NODE2_IF_NATIVE_NAME_INDEX]));

        vllMonitorKeys.add(new VllMonitorKey().setSrcNodeId(cols[DST_NODE1_ID_INDEX])
            .setSrcIfRssUuid(cols[DST_NODE1_IF_RSS_UUID_INDEX])
            .setSrcIfNativeName(cols[DST_NODE1_IF_NATIVE_NAME_INDEX]));

        vllMonitorKeys.add(new VllMonitorKey().setSrcNodeId(cols[DST_NODE2_ID_INDEX])
            .setSrcIfRssUuid(cols[DST_NODE2_IF_RSS_UUID_INDEX])
            .setSrcIfNativeName(cols[DST_NODE2_IF_NATIVE_NAME_INDEX]));
        // All endpoint keys of the row share this one value instance.
        VllMonitorValue value =
            new VllMonitorValue().setVpnId(cols[VPN_ID_INDEX]).setVpnName(cols[VPN_NAME_INDEX])
                .setOriginMeasureMode(cols[ORIGIN_MEASURE_MODE_INDEX]);
        for (VllMonitorKey key : vllMonitorKeys) {
            // put overwrites, so when a later row yields an equal key, the later row's value wins.
            map.put(key, value);
        }
    }
}
