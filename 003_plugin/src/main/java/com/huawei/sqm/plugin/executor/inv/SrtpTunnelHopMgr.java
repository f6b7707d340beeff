/*
 * Loads every tunnel hop row from a partitioned CSV dataset and groups the rows by tunnel path id.
 * get takes the Hadoop configuration and the partition number from the DriverContext and hands
 * each row to parse. parse turns the row into a TunnelHopModel and appends it to the list for its
 * path.
 */
package com.huawei.sqm.plugin.executor.inv;

import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.odae.plugin.hdfs.ReadCSVFun;
import com.huawei.sqm.plugin.DriverContext;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SrtpTunnelHopMgr {
    /**
     * Rows need at least this many columns; shorter ones are skipped without a log entry.
     */
    private static final int TUNNEL_HOP_COL_LEN = 11;
    private static final int TUNNEL_PATH_ID_INDEX = 4;
    private static final int HOP_INDEX_INDEX = 5;
    private static final int NE_ID_INDEX = 6;
    private static final int IN_IFC_ID_INDEX = 7;

    private static final int OUT_IFC_ID_INDEX = 9;

    private static final int MAX_SIZE = 10_000;

    private SrtpTunnelHopMgr() {}

    public static Map<String, List<TunnelHopModel>> get(DriverContext driverContext) {
        try {
            // An absent result from read becomes an empty presized map, and a read failure becomes
            // an IllegalStateException naming the folder.
            return HdfsReader.INSTANCE.read(HdfsParam.<Map<String, List<TunnelHopModel>>>builder()
                    .folder("/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_TUNNELHOP/number_partition")
                    .fileName(".*.csv")
                    .hadoopConf(driverContext.getHadoopConf())
                    .partitionNumber(driverContext.getSrtpTunnelHopPartitionNumber())
                    .readStreamFun(inputStream -> ReadCSVFun.read(inputStream,
                        () -> new ConcurrentHashMap<>(MAX_SIZE),
                        SrtpTunnelHopMgr::parse))
                    .build())
                    .orElseGet(() -> new ConcurrentHashMap<>(MAX_SIZE));
        } catch (IOException e) {
            throw new IllegalStateException(MessageFormat.format(
                    "read {0} error", "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_TUNNELHOP/number_partition"));
        }
    }

    private static void parse(final Map<String, List<TunnelHopModel>> map, final String[] cols) {
        if (cols.length < TUNNEL_HOP_COL_LEN) {
            return;
        }
        // The hop index stays a string and the lists are never sorted, so hops appear in the order
        // rows reach parse, not by hop index. Columns 8 and 10 are not read.
        TunnelHopModel tunnelHopModel = new TunnelHopModel()
                .setTunnelPathId(cols[TUNNEL_PATH_ID_INDEX])
                .setHopIndex(cols[HOP_INDEX_INDEX])
                .setNeId(cols[NE_ID_INDEX])
                .setInIfcId(cols[IN_IFC_ID_INDEX])
                .setOutIfcId(cols[OUT_IFC_ID_INDEX]);
        // Creates the path's list the first time the path is seen, so later hops of that path are
        // appended to it.
        map.computeIfAbsent(tunnelHopModel.getTunnelPathId(), k -> new ArrayList<>())
                .add(tunnelHopModel);
    }
}
